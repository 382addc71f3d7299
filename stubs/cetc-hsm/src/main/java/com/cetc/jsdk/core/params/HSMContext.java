/*
 * Stand-in for the HSM vendor SDK (com.cetc.jsdk) context of a chunked encrypt/decrypt run: the
 * JDK cipher the init call started and the update/final calls continue.
 */
package com.cetc.jsdk.core.params;

import javax.crypto.Cipher;

public class HSMContext {

    private final Cipher cipher;

    public HSMContext(Cipher cipher) {
        this.cipher = cipher;
    }

    public Cipher getCipher() {
        return cipher;
    }
}

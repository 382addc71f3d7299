/*
 * Stand-in for the HSM vendor SDK (com.cetc.jsdk) handle of an opened cipher service: holds the
 * symmetric key the service named by SMSBA_OpenService works with.
 */
package com.cetc.jsdk.core.params;

import javax.crypto.SecretKey;

public class HSMService {

    private final String name;
    private final SecretKey key;

    public HSMService(String name, SecretKey key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public SecretKey getKey() {
        return key;
    }
}

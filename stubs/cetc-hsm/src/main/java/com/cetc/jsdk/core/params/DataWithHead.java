/*
 * Stand-in for the HSM vendor SDK (com.cetc.jsdk) answer of a chunked encrypt final: the last
 * ciphertext bytes.
 */
package com.cetc.jsdk.core.params;

public class DataWithHead {

    private final byte[] pOutData;

    public DataWithHead(byte[] pOutData) {
        this.pOutData = pOutData;
    }

    public byte[] getpOutData() {
        return pOutData;
    }
}

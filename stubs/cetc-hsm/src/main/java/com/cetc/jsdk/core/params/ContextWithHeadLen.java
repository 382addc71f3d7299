/*
 * Stand-in for the HSM vendor SDK (com.cetc.jsdk) answer of a chunked encrypt init: the context and
 * the length of the head the ciphertext carries (none in this stand-in).
 */
package com.cetc.jsdk.core.params;

public class ContextWithHeadLen {

    private final HSMContext context;
    private final int headLen;

    public ContextWithHeadLen(HSMContext context, int headLen) {
        this.context = context;
        this.headLen = headLen;
    }

    public HSMContext getContext() {
        return context;
    }

    public int getHeadLen() {
        return headLen;
    }
}

/*
 * Checked exception wrapping a DdError. Its message is the error's toString, which is the raw JSON
 * when present, and getError returns the structured code for callers that branch on it. The error
 * must not be null, since toString is called on it.
 */
package com.zalmevel.sdk.dingtalk.error;

/**
 * 钉钉接口异常
 */
public class DdErrorException extends Exception {
    private static final long serialVersionUID = -6357149550353160810L;

    private final DdError error;

    public DdErrorException(DdError error) {
        super(error.toString());
        this.error = error;
    }

    public DdErrorException(DdError error, Throwable cause) {
        super(error.toString(), cause);
        this.error = error;
    }

    public DdError getError() {
        return this.error;
    }
}

/*
 * A checked exception carrying an FsError. Both constructors pass the error's JSON text from
 * toString as the message and keep the object for getError.
 */
package com.zalmevel.sdk.feishu.error;

/**
 * 飞书接口异常
 */
public class FsErrorException extends Exception {
  private static final long serialVersionUID = 1946483917307185291L;

  private final FsError error;

  public FsErrorException(FsError error) {
    super(error.toString());
    this.error = error;
  }

  public FsErrorException(FsError error, Throwable cause) {
    super(error.toString(), cause);
    this.error = error;
  }

  public FsError getError() {
    return this.error;
  }
}

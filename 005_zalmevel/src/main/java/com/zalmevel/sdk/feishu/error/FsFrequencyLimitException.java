/*
 * Thrown by SimpleRequestExecutor on HTTP 429 or code 99991400, which sets reset to 1 when the
 * header is missing.
 */
package com.zalmevel.sdk.feishu.error;

/**
 * 飞书接口限流异常，reset 为限流解除前需等待的秒数（响应头 x-ogw-ratelimit-reset）
 */
public class FsFrequencyLimitException extends FsErrorException {
  private static final long serialVersionUID = -2926392946396316413L;

  private final int reset;

  public FsFrequencyLimitException(FsError error, int reset) {
    super(error);
    this.reset = reset;
  }

  public int getReset() {
    return reset;
  }
}

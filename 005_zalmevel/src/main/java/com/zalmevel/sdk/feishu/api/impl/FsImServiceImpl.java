/*
 * IM-service implementation that keeps the FsService given to it. FsImService declares nothing to
 * implement.
 */
package com.zalmevel.sdk.feishu.api.impl;

import com.zalmevel.sdk.feishu.api.FsImService;
import com.zalmevel.sdk.feishu.api.FsService;

/**
 * IM服务实现
 */
public class FsImServiceImpl implements FsImService {

  private final FsService mainService;

  public FsImServiceImpl(FsService mainService) {
    this.mainService = mainService;
  }
}

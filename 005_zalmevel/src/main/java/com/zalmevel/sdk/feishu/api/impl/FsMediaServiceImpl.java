/*
 * Media-service implementation that stores its FsService. The empty FsMediaService interface
 * leaves it no operations.
 */
package com.zalmevel.sdk.feishu.api.impl;

import com.zalmevel.sdk.feishu.api.FsMediaService;
import com.zalmevel.sdk.feishu.api.FsService;

/**
 * 媒体文件服务实现
 */
public class FsMediaServiceImpl implements FsMediaService {

  private final FsService mainService;

  public FsMediaServiceImpl(FsService mainService) {
    this.mainService = mainService;
  }
}

/*
 * Keeps the FsService given to its constructor in a final field and declares no further behavior
 * of its own.
 */
package com.zalmevel.sdk.feishu.api.impl;

import com.zalmevel.sdk.feishu.api.FsUserService;
import com.zalmevel.sdk.feishu.api.FsService;

/**
 * 用户服务实现
 */
public class FsUserServiceImpl implements FsUserService {

  private final FsService mainService;

  public FsUserServiceImpl(FsService mainService) {
    this.mainService = mainService;
  }
}

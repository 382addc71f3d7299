/*
 * OAuth2-service implementation keeping a reference to the main FsService. FsOAuth2Service has no
 * methods.
 */
package com.zalmevel.sdk.feishu.api.impl;

import com.zalmevel.sdk.feishu.api.FsOAuth2Service;
import com.zalmevel.sdk.feishu.api.FsService;

/**
 * OAuth2服务实现
 */
public class FsOAuth2ServiceImpl implements FsOAuth2Service {

  private final FsService mainService;

  public FsOAuth2ServiceImpl(FsService mainService) {
    this.mainService = mainService;
  }
}

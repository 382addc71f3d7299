/*
 * Department-service implementation holding the FsService it was built with. Its interface
 * declares no methods, so the class adds no behaviour.
 */
package com.zalmevel.sdk.feishu.api.impl;

import com.zalmevel.sdk.feishu.api.FsDepartmentService;
import com.zalmevel.sdk.feishu.api.FsService;

/**
 * 部门服务实现
 */
public class FsDepartmentServiceImpl implements FsDepartmentService {

  private final FsService mainService;

  public FsDepartmentServiceImpl(FsService mainService) {
    this.mainService = mainService;
  }
}

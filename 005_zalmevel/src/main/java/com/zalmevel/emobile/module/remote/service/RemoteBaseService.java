package com.zalmevel.emobile.module.remote.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

/**
 * 远程基础service
 */
public interface RemoteBaseService {

    /**
     * 获取远程接口密钥
     *
     * @param baseUserId 系统用户
     * @return R
     * @throws Exception
     */
    R getAppKey(SysBaseUserEntity baseUserId) throws Exception;

}

/*
 * Declares remote-setting operations over SysRemoteSettingEntity, extending BaseService: doSet
 * takes a SysRemoteSettingVo, doGet takes no arguments, and queryRightList returns
 * SysRemoteRightEntity rows for a base user id.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysRemoteRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysRemoteSettingEntity;
import com.zalmevel.emobile.module.sys.vo.SysRemoteSettingVo;

import java.util.List;

public interface SysRemoteSettingService extends BaseService<SysRemoteSettingEntity>{

	R doSet(SysRemoteSettingVo sysRemoteSettingVo)throws Exception;

	R doGet()throws Exception;

	List<SysRemoteRightEntity> queryRightList(String baseUserId)throws Exception;
}

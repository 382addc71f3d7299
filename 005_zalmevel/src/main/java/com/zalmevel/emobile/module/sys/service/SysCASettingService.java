/*
 * Contract that pairs a save taking the setting value object with a get that takes no parameters,
 * and both return their results in an R.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.vo.SysCASettingVo;

/**
 * 系统CA集成设置
 */
public interface SysCASettingService {

	R save(SysCASettingVo caSettingVo) throws Exception;

	R get() throws Exception;
}

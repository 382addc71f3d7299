/*
 * Contract for browser records. create, update and delete take the acting user and client IP along
 * with the data, while getBrowserInfoForClient returns a plain map instead of an R and declares no
 * checked exception.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.vo.SysBrowserVo;

import java.util.Map;

/**
 * 推荐浏览器
 */
public interface SysBrowserService {

	R get(String id, SysBaseUserEntity currentUser) throws Exception;

	R create(SysBrowserVo browserVo, SysBaseUserEntity currentUser, String ipAddress) throws Exception;

	R update(SysBrowserVo browserVo, SysBaseUserEntity currentUser, String ipAddress) throws Exception;

	R delete(String id, SysBaseUserEntity currentUser, String ipAddress) throws Exception;

	R list() throws Exception;

	Map<String, Object> getBrowserInfoForClient(Integer pctype);
}

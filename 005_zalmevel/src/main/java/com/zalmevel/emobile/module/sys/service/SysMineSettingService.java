/*
 * Declares listing the "mine" menu for a user, saving the menu from a list VO, and opening one
 * menu entry's link for the calling client.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.vo.MineSettingListVo;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户端“我的”页面菜单
 */
public interface SysMineSettingService {

	R list(SysBaseUserEntity baseUser) throws Exception;

	R set(MineSettingListVo listVo) throws Exception;

	R openLinkForClient(String id, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception;
}

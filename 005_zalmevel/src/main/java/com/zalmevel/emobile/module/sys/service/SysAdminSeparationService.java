/*
 * Declares the admin-separation and menu-right operations. The setters take the acting user, a
 * view object and the servlet request, while getSeparation, getMenu and getDetail take no
 * arguments; these and selectMenu return an R.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.vo.SysMenuRightVo;
import com.zalmevel.emobile.module.sys.vo.SysSetSeparationVo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface SysAdminSeparationService {

	
	R setSeparation(SysBaseUserEntity curryBaseUser,SysSetSeparationVo sysSetSeparationVo,HttpServletRequest request)throws Exception;
	
	R getSeparation()throws Exception;
	
	R getMenu()throws Exception;
	
	R setMenuRight(SysBaseUserEntity curryBaseUser,SysMenuRightVo sysMenuRightVo,HttpServletRequest request)throws Exception;
	
	R getDetail()throws Exception;
	
	R selectMenu(String menuId)throws Exception;

	Map<String, Boolean> getRightMenu(String id) throws Exception;

	SysBaseUserEntity getAdminSeparationByCurryBaseUser(SysBaseUserEntity curryBaseUser)throws Exception;

	/**
	 * Declares no checked exception, unlike every other method here.
	 */
	boolean isContainMenu(String id);
}

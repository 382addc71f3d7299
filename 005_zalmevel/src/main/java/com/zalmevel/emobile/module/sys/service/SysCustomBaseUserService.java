/*
 * Declares one login-validation operation that takes a LoginVo and the servlet request and returns
 * an R.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.vo.LoginVo;

import javax.servlet.http.HttpServletRequest;

public interface SysCustomBaseUserService {

	R dologinForManageValid(LoginVo sysBaseUserVo,HttpServletRequest request) throws Exception;
}

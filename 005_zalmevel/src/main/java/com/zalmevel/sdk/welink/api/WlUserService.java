/*
 * Declares WeLink user operations: lookup by id, listing by department, create, update, a separate
 * userUpdateWlMobile call and bulk delete of one or more ids.
 */
package com.zalmevel.sdk.welink.api;

import com.zalmevel.sdk.welink.bean.WlUser;
import com.zalmevel.sdk.welink.error.WlErrorException;

import java.util.List;

/**
 * listByDepartment takes its flag as a boolean, whereas the department list call takes its flag as
 * a string.
 */
public interface WlUserService {
	/**
	 * 获取用户详情
	 * 
	 * @param userId
	 * @return
	 * @throws WlErrorException
	 */
	WlUser get(String userId) throws WlErrorException;

	/**
	 * 获取部门下的用户列表
	 * 
	 * @param deptCode
	 * @param rangeflag
	 * @return
	 * @throws WlErrorException
	 */
	List<WlUser> listByDepartment(String deptCode, boolean rangeflag)
			throws WlErrorException;

	/**
	 * 创建用户
	 * 
	 * @param user
	 * @return
	 * @throws WlErrorException
	 */
	String create(WlUser user) throws WlErrorException;

	/**
	 * 更新用户
	 * 
	 * @param user
	 * @throws WlErrorException
	 */
	void update(WlUser user) throws WlErrorException;

	void userUpdateWlMobile(WlUser user) throws WlErrorException;

	/**
	 * 删除用户
	 * 
	 * @param userIds
	 * @throws WlErrorException
	 */
	void delete(String... userIds) throws WlErrorException;

}

/*
 * Declares department operations for the WeLink contact directory: paged listing, single lookup,
 * create, update and delete, all reporting failures as WlErrorException.
 */
package com.zalmevel.sdk.welink.api;

import com.zalmevel.sdk.welink.bean.WlDepart;
import com.zalmevel.sdk.welink.error.WlErrorException;

import java.util.Map;

/**
 * list returns an untyped map, which the implementation fills with hasMore, pageNo and a departs
 * list; its second argument is sent as recursiveflag.
 */
public interface WlDepartmentService {
	/**
	 * 获取部门列表
	 * 
	 * @param deptCode
	 * 
	 * @param rangeflag
	 * 
	 * @param pageNo
	 * 
	 * @return
	 * @throws WlErrorException
	 */
	Map<String, Object> list(String deptCode, String rangeflag, Integer pageNo)
			throws WlErrorException;

	/**
	 * 获取单个部门详情
	 * 
	 * @param deptCode
	 * @return
	 * @throws WlErrorException
	 */
	WlDepart get(String deptCode) throws WlErrorException;

	/**
	 * 创建部门
	 * 
	 * @param depart
	 * @return
	 * @throws WlErrorException
	 */
	String create(WlDepart depart) throws WlErrorException;

	/**
	 * 更新部门
	 * 
	 * @param depart
	 * @throws WlErrorException
	 */
	void update(WlDepart depart) throws WlErrorException;

	/**
	 * 删除部门
	 * 
	 * @param deptCode
	 * @throws WlErrorException
	 */
	void delete(String deptCode) throws WlErrorException;
}

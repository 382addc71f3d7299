/*
 * MyBatis mapper for recommended browsers, with basic CRUD and a lookup of the newest entry for
 * one pctype.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysBrowserEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 推荐浏览器（表em_sys_browser）
 */
@Mapper
public interface SysBrowserDao {

	SysBrowserEntity get(@Param("id") String id) throws Exception;

	/**
	 * create, update and delete return the affected row count, so 0 from update or delete means no
	 * row had that id.
	 */
	int create(SysBrowserEntity browser) throws Exception;

	int update(SysBrowserEntity browser) throws Exception;

	int delete(@Param("id") String id) throws Exception;

	List<SysBrowserEntity> list() throws Exception;

	/**
	 * 该类型最新创建的浏览器
	 */
	SysBrowserEntity getNewBrowserInfoByPctype(@Param("pctype") Integer pctype);
}

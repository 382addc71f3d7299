/*
 * MyBatis mapper that stores complaints and lists them by keyword one page at a time.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysComplaintEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 投诉建议（表em_sys_complaint）
 */
@Mapper
public interface SysComplaintDao {

	void save(SysComplaintEntity entity) throws Exception;

	int count(@Param("keyword") String keyword) throws Exception;

	/**
	 * Pair it with count: passing the same keyword to both keeps the total in step with the rows
	 * paged here.
	 */
	List<SysComplaintEntity> queryPage(@Param("keyword") String keyword, @Param("pageStart") int pageStart,
			@Param("pagesize") int pagesize) throws Exception;
}

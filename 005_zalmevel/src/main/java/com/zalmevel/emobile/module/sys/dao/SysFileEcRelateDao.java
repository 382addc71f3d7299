/*
 * MyBatis mapper that links a stored file to its counterpart in an external document system, keyed
 * by media id.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysFileEcRelateEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 文件与外部文档系统文件的关联
 */
@Mapper
public interface SysFileEcRelateDao {

	int save(SysFileEcRelateEntity relate) throws Exception;

	SysFileEcRelateEntity queryByMediaId(@Param("mediaId") String mediaId) throws Exception;

	/**
	 * Returns the updated row count, 0 when no relation has that id.
	 */
	int updateStatus(@Param("id") String id, @Param("status") Integer status) throws Exception;
}

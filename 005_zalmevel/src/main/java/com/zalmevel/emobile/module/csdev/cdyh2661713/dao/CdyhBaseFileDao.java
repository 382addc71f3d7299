/*
 * MyBatis mapper that saves a mapping from file id to original name and fetches one mapping by
 * file id.
 */
package com.zalmevel.emobile.module.csdev.cdyh2661713.dao;

import com.zalmevel.emobile.module.csdev.cdyh2661713.entity.CdyhBaseFileEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 存到ec的文件与原文件名的对应
 */
@Mapper
public interface CdyhBaseFileDao {

	void save(CdyhBaseFileEntity baseFile);

	CdyhBaseFileEntity queryByFileId(@Param("fileId") String fileId);
}

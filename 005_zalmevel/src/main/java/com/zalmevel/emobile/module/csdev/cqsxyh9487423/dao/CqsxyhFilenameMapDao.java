/*
 * MyBatis mapper that adds a mapping from file id to original name and reads one mapping back
 * through its fileid parameter.
 */
package com.zalmevel.emobile.module.csdev.cqsxyh9487423.dao;

import com.zalmevel.emobile.module.csdev.cqsxyh9487423.entity.CqsxyhFilenameMapEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 存到ec的文件与原文件名的对应
 */
@Mapper
public interface CqsxyhFilenameMapDao {

	void addFilenameMap(CqsxyhFilenameMapEntity filenameMap);

	CqsxyhFilenameMapEntity getFilenameMap(@Param("fileid") String fileid);
}

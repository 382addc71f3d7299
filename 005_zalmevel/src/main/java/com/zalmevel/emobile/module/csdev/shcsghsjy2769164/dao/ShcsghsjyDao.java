/*
 * MyBatis mapper that lists the file records still to be moved and marks a single file id as
 * moved.
 */
package com.zalmevel.emobile.module.csdev.shcsghsjy2769164.dao;

import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 文件记录迁移到MongoDB：未迁移的记录、标记已迁移（表em_csdev_shcsghsjy_move）
 */
@Mapper
public interface ShcsghsjyDao {

	List<SysBaseFileEntity> queryUnMove();

	void setHasMove(@Param("fileId") String fileId);
}

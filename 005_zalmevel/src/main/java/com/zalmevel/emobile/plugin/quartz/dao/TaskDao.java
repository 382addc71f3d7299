package com.zalmevel.emobile.plugin.quartz.dao;

import com.zalmevel.emobile.plugin.quartz.entity.TaskEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 定时任务表
 */
@Mapper
public interface TaskDao {

	/**
	 * 启用的任务
	 */
	List<TaskEntity> queryEnabledTasks();
}

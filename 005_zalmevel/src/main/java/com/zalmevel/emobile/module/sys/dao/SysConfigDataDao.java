package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysConfigDataEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 系统配置数据
 */
@Mapper
public interface SysConfigDataDao {

	List<SysConfigDataEntity> queryAll() throws Exception;
}

/*
 * MyBatis mapper that loads the whole error code table in one unfiltered call.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysErrcodeEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 错误码表
 */
@Mapper
public interface SysErrcodeDao {

	List<SysErrcodeEntity> queryAll();
}

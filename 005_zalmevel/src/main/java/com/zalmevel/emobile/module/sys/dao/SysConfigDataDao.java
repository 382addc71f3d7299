/*
 * Reads all system configuration rows and the client menu URL mapping.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysConfigDataEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * 系统配置数据
 */
@Mapper
public interface SysConfigDataDao {

	/**
	 * Loads every row in one call with no filter, so any lookup by key happens in the caller.
	 */
	List<SysConfigDataEntity> queryAll() throws Exception;

	/**
	 * 钉钉客户端菜单地址（配置数据emobile.dd.menuUrl），键为mapping_url，未配置为null
	 */
	Map<String, String> getDDUrlMapping() throws Exception;
}

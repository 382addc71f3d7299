/*
 * MyBatis mapper for the menu items of the personal page.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysMineSettingEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * “我的”页面菜单（表em_sys_mine_setting）
 */
@Mapper
public interface SysMineSettingDao {

	List<SysMineSettingEntity> queryList() throws Exception;

	SysMineSettingEntity queryObject(@Param("id") String id) throws Exception;

	/**
	 * Saving the menu is deleteAll then saveBatch; without a shared transaction, a failure between
	 * them leaves the menu empty.
	 */
	void deleteAll() throws Exception;

	void saveBatch(@Param("list") List<SysMineSettingEntity> list) throws Exception;
}

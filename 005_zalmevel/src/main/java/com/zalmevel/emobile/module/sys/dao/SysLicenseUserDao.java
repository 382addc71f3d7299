/*
 * MyBatis mapper for people registered against a licensed module: list them by cptype and delete
 * invalid ones by data user id.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysLicenseUserEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 授权模块的人员注册信息
 */
@Mapper
public interface SysLicenseUserDao {

	List<SysLicenseUserEntity> getDataUserListByCptype(@Param("cptype") int cptype) throws Exception;

	/**
	 * Returns the number of rows deleted.
	 */
	int deleteInvalidByDataUserIdList(@Param("list") List<String> dataUserIds) throws Exception;
}

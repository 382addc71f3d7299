/*
 * MyBatis mapper for verify-token rows and password-change records.
 */
package com.zalmevel.emobile.module.passport.dao;

import com.zalmevel.emobile.module.passport.entity.UpdatePasswordRecord;
import com.zalmevel.emobile.module.sys.entity.SysVerifyTokenEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 通行证数据层：第三方验证token、修改密码记录
 */
@Mapper
public interface PassportDao {

	void saveSysVerifyCode(SysVerifyTokenEntity entity);

	SysVerifyTokenEntity getSysVerifyCodeByVerifyToken(String verifyToken);

	/**
	 * Sets the status on the row found by verifyToken; the status values come from callers.
	 */
	void updateSysVerifyCodeStatus(@Param("verifyToken") String verifyToken, @Param("status") int status);

	/**
	 * Records are read back only as the latest one, through getUpdatePasswordRecord, which takes
	 * no parameter.
	 */
	void addUpdatePasswordRecord(UpdatePasswordRecord record);

	/**
	 * 最近一条修改密码记录
	 */
	UpdatePasswordRecord getUpdatePasswordRecord();
}

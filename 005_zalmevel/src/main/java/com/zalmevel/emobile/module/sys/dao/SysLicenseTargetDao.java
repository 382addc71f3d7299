/*
 * MyBatis mapper that reads the license scope entries of one licensed module, chosen by cptype.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysLicenseTargetEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 授权模块的授权范围
 */
@Mapper
public interface SysLicenseTargetDao {

	List<SysLicenseTargetEntity> getLicenseTargetByCptype(@Param("cptype") int cptype) throws Exception;
}

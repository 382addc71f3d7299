/*
 * MyBatis mapper for the address-mapping table, with insert, delete, update and query statements
 * over SysUrlMappingEntity rows.
 */
package com.zalmevel.emobile.module.urlmapping.dao;

import com.zalmevel.emobile.module.urlmapping.entity.SysUrlMappingEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 地址映射（表em_sys_url_mapping）
 */
@Mapper
public interface SysUrlMappingDao {

	int addSysUrlMapping(SysUrlMappingEntity entity) throws Exception;

	/**
	 * The list is bound to the mapped statement under the name list, and the int return is the
	 * affected row count, as with the other write methods.
	 */
	int addSysUrlMappings(@Param("list") List<SysUrlMappingEntity> list) throws Exception;

	int deleteAllSysUrlMapping() throws Exception;

	int deleteSysUrlMappingByUrlType(@Param("urlType") Integer urlType, @Param("outsysId") String outsysId) throws Exception;

	int deleteSysUrlMappings(@Param("list") List<String> ids) throws Exception;

	int updateSysUrlMapping(SysUrlMappingEntity entity) throws Exception;

	List<SysUrlMappingEntity> getSysUrlMapping(@Param("urlType") Integer urlType) throws Exception;

	List<SysUrlMappingEntity> getEcSysUrlMapping(@Param("outsysId") String outsysId) throws Exception;
}

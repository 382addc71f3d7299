/*
 * MyBatis mapper for localization records keyed by the pair funtype and targetid, which both
 * lookup and delete use; save and update take the whole entity.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysLocalizationEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SysLocalizationDao {
	SysLocalizationEntity getLocalization(@Param("funtype") int funtype, @Param("targetid") String targetid) throws Exception;

	int update(SysLocalizationEntity localization) throws Exception;

	void save(SysLocalizationEntity localization) throws Exception;

	int delete(@Param("funtype") int funtype, @Param("targetid") String targetid) throws Exception;
}

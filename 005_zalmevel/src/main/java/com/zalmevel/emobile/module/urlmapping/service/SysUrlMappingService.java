/*
 * Service contract for address mappings: the write methods take request VOs, ids or filters, the
 * read methods return entities, and getSysUrlMappingEntity picks one mapping from the details of a
 * request.
 */
package com.zalmevel.emobile.module.urlmapping.service;

import com.zalmevel.emobile.module.urlmapping.entity.SysUrlMappingEntity;
import com.zalmevel.emobile.module.urlmapping.vo.AddSysUrlMappingVo;
import com.zalmevel.emobile.module.urlmapping.vo.UpdateSysUrlMappingVo;

import java.util.List;

/**
 * 地址映射
 */
public interface SysUrlMappingService {

	boolean addSysUrlMapping(AddSysUrlMappingVo addSysUrlMappingVo) throws Exception;

	/**
	 * The urlType and outsysId are passed as separate arguments, alongside the list items.
	 */
	boolean addSysUrlMappings(List<AddSysUrlMappingVo> listAddSysUrlMappingVo, Integer urlType, String outsysId) throws Exception;

	boolean deleteAllSysUrlMapping() throws Exception;

	boolean deleteSysUrlMappingByUrlType(Integer urlType, String outsysId) throws Exception;

	/**
	 * The ids arrive as a single string, unlike the mapper method, which takes a List of ids.
	 */
	boolean deleteSysUrlMappings(String sysUrlMappingIds) throws Exception;

	boolean updateSysUrlMapping(UpdateSysUrlMappingVo updateSysUrlMappingVo) throws Exception;

	List<SysUrlMappingEntity> getSysUrlMapping(Integer urlType) throws Exception;

	List<SysUrlMappingEntity> getEcSysUrlMapping(String outsysId) throws Exception;

	/**
	 * The address, clientType and ip parameters line up with the three requestType kinds listed on
	 * the entity.
	 */
	SysUrlMappingEntity getSysUrlMappingEntity(Integer urlType, String address, Integer clientType, String ip, String outsysId) throws Exception;
}

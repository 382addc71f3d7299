package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.module.sys.entity.SysFileEcRelateEntity;

import javax.servlet.http.HttpServletRequest;

/**
 * 文件与外部文档系统（ec）文件的关联
 */
public interface SysFileEcRelateService {

	/**
	 * 文件另存到ec后记录关联
	 */
	void saveRelate(String mediaId, String ecId, String userId) throws Exception;

	/**
	 * 文件的有效关联，无则null
	 */
	SysFileEcRelateEntity queryRelate(String mediaId) throws Exception;

	/**
	 * 本系统文件撤回/删除后，删除ec中的文件并将关联置为撤回
	 */
	void doEcFileDeleteByMediaId(String mediaId, String userId, HttpServletRequest request) throws Exception;
}

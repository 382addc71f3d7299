/*
 * Gives SysSecondDevelopService defaults in which ShdsjSign, qyszjrmfySign and qyszjrmfyVeifySign
 * all throw UnsupportedOperationException. A subclass overrides the ones it supports and inherits
 * the throwing versions for the rest.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.sys.service.SysSecondDevelopService;

public abstract class AbstractSysSecondDevelopServiceImpl implements SysSecondDevelopService {

	@Override
	public String ShdsjSign(String fileIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String qyszjrmfySign(String fileIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean qyszjrmfyVeifySign(String fileIds, String signToken) throws Exception {
		throw new UnsupportedOperationException();
	}

	
}

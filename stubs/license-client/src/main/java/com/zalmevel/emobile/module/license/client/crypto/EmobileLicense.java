/*
 * Stand-in for the vendor licence client: the real one decodes a licence file signed with the
 * vendor's key, which is not in this tree. This stand-in has no key and no licence, so it always
 * refuses: getLicense() throws, and callers count no licensed module.
 */
package com.zalmevel.emobile.module.license.client.crypto;

import com.zalmevel.emobile.module.license.entity.LicenseEntity;

public class EmobileLicense {

	private EmobileLicense() {
	}

	/**
	 * 获取授权信息：无授权文件，始终拒绝
	 */
	public static LicenseEntity getLicense() throws Exception {
		throw new Exception("no licence: licence server stand-in refuses");
	}
}

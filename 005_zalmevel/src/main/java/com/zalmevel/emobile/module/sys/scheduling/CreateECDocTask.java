/*
 * Runnable that makes one upload through EcologyUtils.uploadFileFromInterface on whatever thread
 * runs it. The constructor stores all inputs in final fields, and run makes a single call and logs
 * either the returned R or the failure.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件上传到文件库后，后台将同一文件另存到外部系统（ec）的云文档
 */
public class CreateECDocTask implements Runnable {

	private static Logger logger = LoggerFactory.getLogger(CreateECDocTask.class);

	private final String baseUserId;

	private final SysBaseFileEntity baseFile;

	private final String ecid;

	private final boolean isOpen;

	private final String from;

	private final String touserids;

	private final String togroupids;

	public CreateECDocTask(String baseUserId, SysBaseFileEntity baseFile, String ecid, boolean isOpen, String from,
			String touserids, String togroupids) {
		this.baseUserId = baseUserId;
		this.baseFile = baseFile;
		this.ecid = ecid;
		this.isOpen = isOpen;
		this.from = from;
		this.touserids = touserids;
		this.togroupids = togroupids;
	}

	@Override
	public void run() {
		// Exceptions are caught and logged rather than rethrown, so a failed upload does not
		// propagate out of run and is not retried.
		try {
			// The third argument is passed as null, and the file id is passed last, after the
			// sharing targets.
			R r = EcologyUtils.uploadFileFromInterface(baseUserId, baseFile.getName(), null, ecid, isOpen, from,
					touserids, togroupids, baseFile.getId());
			logger.info("文件" + baseFile.getId() + "另存到ec文档：" + r);
		} catch (Exception e) {
			logger.error("文件" + baseFile.getId() + "另存到ec文档失败：" + e.getMessage(), e);
		}
	}
}

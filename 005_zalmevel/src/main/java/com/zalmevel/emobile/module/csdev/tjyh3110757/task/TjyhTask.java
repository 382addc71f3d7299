/*
 * Logs one saved file together with its uploader as a Runnable, so the caller can run it on
 * another thread or inline. The constructor only stores both entities, and run reads them once,
 * printing an empty user id when no user is given.
 */
package com.zalmevel.emobile.module.csdev.tjyh3110757.task;

import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件经加密服务处理并保存后的记录任务：记下上传人与保存的文件
 */
public class TjyhTask implements Runnable {

	private Logger logger = LoggerFactory.getLogger(TjyhTask.class);

	private SysBaseUserEntity baseUser;

	private SysBaseFileEntity baseFile;

	public TjyhTask(SysBaseUserEntity baseUser, SysBaseFileEntity baseFile) {
		this.baseUser = baseUser;
		this.baseFile = baseFile;
	}

	@Override
	public void run() {
		logger.info("加密服务文件已保存：用户：" + (baseUser == null ? "" : baseUser.getId()) + "，文件id：" + baseFile.getId()
				+ "，文件名：" + baseFile.getName() + "，路径：" + baseFile.getPath());
	}
}

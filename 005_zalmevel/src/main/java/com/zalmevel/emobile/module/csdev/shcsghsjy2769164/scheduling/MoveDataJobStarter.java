/*
 * Once Spring reports the application ready, creates a new MoveDataJob and submits it to
 * TaskThreadPool instead of running it inside the listener.
 */
package com.zalmevel.emobile.module.csdev.shcsghsjy2769164.scheduling;

import com.zalmevel.emobile.core.threadpool.TaskThreadPool;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * 应用启动后在线程池中执行一次MoveDataJob，把尚未迁移的文件记录复制到MongoDB
 */
@Component
public class MoveDataJobStarter {

	@EventListener(ApplicationReadyEvent.class)
	public void start() {
		TaskThreadPool.execute(new MoveDataJob());
	}
}

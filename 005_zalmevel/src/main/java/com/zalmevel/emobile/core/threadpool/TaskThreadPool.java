/*
 * Shared pool for background tasks: four core threads, a queue of 10000, and up to 16 threads once
 * the queue is full. Beyond that the submitting thread runs the task itself. Threads are daemons,
 * so pending work does not keep the JVM alive.
 */
package com.zalmevel.emobile.core.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务线程池
 */
public class TaskThreadPool {

	private static final AtomicInteger THREAD_NUMBER = new AtomicInteger(1);

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 16, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(10000), r -> {
				Thread t = new Thread(r, "emobile-task-" + THREAD_NUMBER.getAndIncrement());
				t.setDaemon(true);
				return t;
			}, new ThreadPoolExecutor.CallerRunsPolicy());

	public static void execute(Runnable task) {
		EXECUTOR.execute(task);
	}
}

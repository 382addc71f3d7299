/*
 * Background task that, every five seconds, closes expired connections and connections idle for
 * more than 120 seconds in the given manager. It loops until stop() sets the shutdown flag or the
 * thread is interrupted.
 */
package com.zalmevel.spring.boot.autoconfigure;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.HttpClientConnectionManager;

/**
 * 连接清理程序.
 *
 */
public class HttpClientConnectionCleaner implements Runnable {

	/**
	 * The interval between connection manager runs in millisecond.
	 */
	private static final long INTERVAL = 5000L;

	/**
	 * The max connection idle time in seconds.
	 */
	private static final long MAX_IDLE_TIME = 120L;

	/**
	 * The time unit of {@link #MAX_IDLE_TIME}.
	 */
	private static final TimeUnit MAX_IDLE_TIMEUNIT = TimeUnit.SECONDS;

	private HttpClientConnectionManager connMgr;

	/**
	 * The flag is volatile so that a value written by stop() on another thread is seen by the loop
	 * in run().
	 */
	private volatile boolean shutdown;

	/**
	 * 创建连接清理线程.
	 *
	 * @param connMgr
	 */
	HttpClientConnectionCleaner(HttpClientConnectionManager connMgr) {
		this.connMgr = connMgr;
	}

	@Override
	public void run() {
		try {
			while (!shutdown) {
				synchronized (this) {
					// Object.wait must be called while holding the monitor, which is why it sits
					// inside the synchronized block. Nothing here calls notify, so each pass waits
					// the full interval. An interrupt ends the loop through the catch below.
					wait(INTERVAL);
					// Close expired connections
					connMgr.closeExpiredConnections();
					// Close connections idle longer than 120 seconds
					connMgr.closeIdleConnections(MAX_IDLE_TIME, MAX_IDLE_TIMEUNIT);
				}
			}
		} catch (InterruptedException ex) {
			// terminate
		}
	}

	/**
	 * 定义关闭的方法。
	 */
	public void stop() {
		shutdown = true;
	}
}

/*
 * Shared fixed thread pool for background work of the plug-ins (size: server property
 * xmpp.threadpool.size, default 10).
 */
package com.zalmevel.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.util.JiveGlobals;

public class ThreadPoolFactory {

    private static final ThreadPoolFactory fixedThreadPoolImpl = new ThreadPoolFactory();

    private ExecutorService fixedThreadPool;

    public static ThreadPoolFactory getFixedThreadPoolImpl() {
        return fixedThreadPoolImpl;
    }

    public synchronized ExecutorService getFixedThreadPool() {
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(JiveGlobals.getIntProperty("xmpp.threadpool.size", 10));
        }
        return fixedThreadPool;
    }
}

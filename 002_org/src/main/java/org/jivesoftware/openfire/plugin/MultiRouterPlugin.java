/*
 * initializePlugin loads the collect settings, starts the history cache and registers six IQ
 * handlers. It keeps those handler instances in a list so that destroyPlugin can remove exactly
 * the same ones. It also exempts the API path from admin login checks and, only on the node chosen
 * by TimerTaskUtil, starts a timer with two daily tasks and one delayed task. destroyPlugin undoes
 * these steps: it cancels the timer, stops the cache, unregisters the handlers and restores the
 * auth check.
 */
package org.jivesoftware.openfire.plugin;

import com.zalmevel.util.TimerTaskUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.jivesoftware.admin.AuthCheckFilter;
import org.jivesoftware.openfire.IQRouter;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.plugin.IQ.ChatSearchIQHandler;
import org.jivesoftware.openfire.plugin.IQ.HistoryItemIQHandler;
import org.jivesoftware.openfire.plugin.IQ.HistorySearchIQHandler;
import org.jivesoftware.openfire.plugin.IQ.OnlineStatusIQHandle;
import org.jivesoftware.openfire.plugin.IQ.UniteMsgIQHandler;
import org.jivesoftware.openfire.plugin.TimerTaskUtil.ClearGroupHistoryConvTimer;
import org.jivesoftware.openfire.plugin.TimerTaskUtil.TransHistoryMsgRecentlyTimerTask;
import org.jivesoftware.openfire.plugin.cache.HistoryMessageRedisCacheUtil;
import org.jivesoftware.openfire.plugin.msgcollect.CollectMsgPropUtil;
import org.jivesoftware.openfire.plugin.msgcollect.MsgCollectIQHandler;
import org.jivesoftware.openfire.plugin.util.DeleteHistoryMsgTimerTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息路由插件：注册历史消息、合并消息、搜索、在线状态、消息收藏的 IQ 处理器，开放HTTP接口，启动消息入库缓存和定时任务
 */
public class MultiRouterPlugin implements Plugin {

	private static final Logger Log = LoggerFactory.getLogger(MultiRouterPlugin.class);

	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Holds the registered instances, because removing a handler from the router needs the same
	 * objects that were added.
	 */
	private final List<IQHandler> iqHandlers = new ArrayList<IQHandler>();

	private Timer timer;

	@Override
	public void initializePlugin(PluginManager manager, File pluginDirectory) {
		Log.info("multirouter initializePlugin starting...");
		CollectMsgPropUtil.readProperties();
		HistoryMessageRedisCacheUtil.getInstance();

		IQRouter iqRouter = XMPPServer.getInstance().getIQRouter();
		iqHandlers.add(new HistoryItemIQHandler());
		iqHandlers.add(new UniteMsgIQHandler());
		iqHandlers.add(new ChatSearchIQHandler());
		iqHandlers.add(new HistorySearchIQHandler());
		iqHandlers.add(new OnlineStatusIQHandle());
		iqHandlers.add(new MsgCollectIQHandler());
		for (IQHandler iqHandler : iqHandlers) {
			iqRouter.addHandler(iqHandler);
		}
		AuthCheckFilter.addExclude("multirouter/httpservice/api");//接口路径不走后台登录校验

		if (TimerTaskUtil.needRunTimerTaskUtil()) {
			// A daemon timer, so it doesn't keep the JVM alive on shutdown.
			timer = new Timer("multirouter-timer", true);
			//每天夜间清理过期消息、裁剪缓存中的会话消息列表
			timer.scheduleAtFixedRate(new DeleteHistoryMsgTimerTask(), getTimerStartTime(), ONE_DAY);
			// getTimerStartTime is called separately for each task, so the two daily tasks get
			// independent random offsets.
			timer.scheduleAtFixedRate(new ClearGroupHistoryConvTimer(), getTimerStartTime(), ONE_DAY);
			//最近消息权限只需补录一次
			timer.schedule(new TransHistoryMsgRecentlyTimerTask(), 10 * 1000L);
		}
		Log.info("multirouter initializePlugin end");
	}

	@Override
	public void destroyPlugin() {
		if (timer != null) {
			// cancel stops future runs. A task already running is allowed to finish.
			timer.cancel();
			timer = null;
		}
		HistoryMessageRedisCacheUtil.stop();
		IQRouter iqRouter = XMPPServer.getInstance().getIQRouter();
		for (IQHandler iqHandler : iqHandlers) {
			iqRouter.removeHandler(iqHandler);
		}
		iqHandlers.clear();
		// Puts the API path back under admin login checks.
		AuthCheckFilter.removeExclude("multirouter/httpservice/api");
	}

	/**
	 * 次日凌晨2点，错开0-99秒
	 */
	private Date getTimerStartTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Midnight today plus 26 hours is 02:00 the next day. nextInt(100) adds 0 to 99 seconds,
		// so a draw of 37 gives 02:00:37.
		return new Date(cal.getTimeInMillis() + 26 * 60 * 60 * 1000L + new Random().nextInt(100) * 1000L);
	}
}

/*
 * Runs the history-to-collect copy only once: the server property defaults to true and is set to
 * false afterwards, even when the copy logged errors.
 */
package org.jivesoftware.openfire.plugin.msgcollect;

import org.jivesoftware.util.JiveGlobals;

/**
 * 替换收藏消息的数据
 *
 */
public class TransHistoryCollectDataThread extends Thread{
	@Override
	public void run() {
		if(JiveGlobals.getBooleanProperty("xmpp.transhistorycollect.data", true)) {
			CollectMsgUtil c = new CollectMsgUtil();
			c.transHistoryCollectToCollectMsg();
			JiveGlobals.setProperty("xmpp.transhistorycollect.data", "false");
		}
	}
}

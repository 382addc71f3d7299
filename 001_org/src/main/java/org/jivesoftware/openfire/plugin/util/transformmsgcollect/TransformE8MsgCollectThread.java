/*
 * Runs a one-time conversion through TransformE8MsgCollectToEm7 when xmpp.transformE8MsgCollect is
 * true or unset. It then sets the property to false so later runs skip the conversion.
 */
package org.jivesoftware.openfire.plugin.util.transformmsgcollect;

import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformE8MsgCollectThread extends Thread {
    private static final Logger Log = LoggerFactory.getLogger(TransformE8MsgCollectThread.class);
    @Override
    public void run() {
        boolean isTransform = JiveGlobals.getBooleanProperty("xmpp.transformE8MsgCollect", true);
        if (isTransform) {
            long startTime = System.currentTimeMillis();
            Log.info("TransformE8MsgCollectThread ,start :{}");
            final TransformE8MsgCollectToEm7 t = new TransformE8MsgCollectToEm7();
            t.transformE8MsgCollect();
            // The flag is cleared only after the conversion returns. If the conversion throws, the
            // flag stays true.
            JiveGlobals.setProperty("xmpp.transformE8MsgCollect", "false");
            long endTime = System.currentTimeMillis();
            Log.info("TransformE8MsgCollectThread ,end,cost :{} ms",endTime-startTime);
        }
    }
}

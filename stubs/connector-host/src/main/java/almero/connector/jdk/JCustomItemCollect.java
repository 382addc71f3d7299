/*
 * Stand-in for the catalog host SDK's JCustomItemCollect: a connector whose items (e.g. data
 * processes) come from one doSync call. close is concrete; subclasses call super.close().
 */
package almero.connector.jdk;

import java.util.Iterator;

import almero.connector.source.SourceItem;

public abstract class JCustomItemCollect extends JConnector {

    public abstract Iterator<SourceItem> doSync();
}

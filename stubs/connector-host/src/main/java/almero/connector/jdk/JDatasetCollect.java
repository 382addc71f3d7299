/*
 * Stand-in for the catalog host SDK's JDatasetCollect: a dataset connector. The host lists its
 * items with doInventory, then asks doExtractItems for each inventoried path.
 */
package almero.connector.jdk;

import java.util.Iterator;

import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

public abstract class JDatasetCollect extends JConnector {

    public abstract Iterator<SourcePath> doInventory();

    public abstract Iterable<SourceItem> doExtractItems(ZeePath path);
}

/*
 * Stand-in for the catalog host SDK's SourceItem: the supertype of every item a connector yields
 * (datasets, processes, visualizations).
 */
package almero.connector.source;

public interface SourceItem {
}

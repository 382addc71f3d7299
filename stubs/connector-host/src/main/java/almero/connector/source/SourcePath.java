/*
 * Stand-in for the catalog host SDK's SourcePath: one inventory entry, the path of an item and its
 * display name. The host extracts each inventoried path.
 */
package almero.connector.source;

public record SourcePath(ZeePath path, String name) {
}

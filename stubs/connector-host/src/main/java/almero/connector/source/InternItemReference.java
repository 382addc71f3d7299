/*
 * Stand-in for the catalog host SDK's InternItemReference: a reference to an item by its path,
 * optionally in another connection (connection code). Value equality, as callers merge duplicates.
 */
package almero.connector.source;

import scala.Option;

public record InternItemReference(ZeePath snapshotPath, Option<String> connectionCode) {
}

/*
 * Names the operation a log entry belongs to: the connector operation (new connector, inventory,
 * synchronize, extract item), the connection it runs for and, for an extraction, the item path.
 * SimpleLogger writes it in front of every entry given a context.
 */
package almero.connector.commons.log;

import almero.connector.source.ZeePath;

public final class TracingContext {
    private final String operation;
    private final String connectionCode;
    private final ZeePath path;

    private TracingContext(String operation, String connectionCode, ZeePath path) {
        this.operation = operation;
        this.connectionCode = connectionCode;
        this.path = path;
    }

    public static TracingContext newConnector(String connectionCode) {
        return new TracingContext("new_connector", connectionCode, null);
    }

    public static TracingContext inventory(String connectionCode) {
        return new TracingContext("inventory", connectionCode, null);
    }

    public static TracingContext synchronize(String connectionCode) {
        return new TracingContext("synchronize", connectionCode, null);
    }

    public static TracingContext extractItem(String connectionCode, ZeePath path) {
        return new TracingContext("extract_item", connectionCode, path);
    }

    @Override
    public String toString() {
        return operation + "[" + connectionCode + (path != null ? " " + path.escapedValue() : "") + "]";
    }
}

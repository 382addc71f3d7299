/*
 * Stand-in for the catalog host's connector SDK (v2 API): the settings of one connection, as the
 * host hands them to Connector.newConnection.
 */
package almero.connector;

import java.util.Map;

public class ConnectionConfiguration {

    private final String connectionName;
    private final String connectionCode;
    private final Map<String, String> values;

    public ConnectionConfiguration(String connectionName, String connectionCode, Map<String, String> values) {
        this.connectionName = connectionName;
        this.connectionCode = connectionCode;
        this.values = Map.copyOf(values);
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getConnectionCode() {
        return connectionCode;
    }

    /** The value set for the key, or null. */
    public String getString(String key) {
        return values.get(key);
    }

    /** Null when the key is not set; otherwise true only for "true" in any case. */
    public Boolean getBoolean(String key) {
        String value = values.get(key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }
}

/*
 * The database engines a table reference can point to, with the port each listens on by default.
 */
package almero.connector.commons.db;

public enum DbEngine {
    BIGQUERY(443),
    ORACLE(1521),
    POSTGRESQL(5432),
    REDSHIFT(5439),
    SNOWFLAKE(443),
    SQLSERVER(1433),
    UNKNOWN(0);

    private final int defaultPort;

    DbEngine(int defaultPort) {
        this.defaultPort = defaultPort;
    }

    public int defaultPort() {
        return defaultPort;
    }
}

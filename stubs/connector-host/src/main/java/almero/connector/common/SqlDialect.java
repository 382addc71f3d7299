/*
 * Stand-in for the catalog host's connector SDK (v2 API): the SQL dialect of a query.
 */
package almero.connector.common;

import java.util.Locale;

public enum SqlDialect {
    POSTGRESQL("postgres", "postgresql"),
    REDSHIFT("redshift"),
    SQLSERVER("sqlserver"),
    ORACLE("oracle"),
    SNOWFLAKE("snowflake"),
    BIGQUERY("bigquery"),
    UNKNOWN();

    private final String[] names;

    SqlDialect(String... names) {
        this.names = names;
    }

    /** The dialect known under this name (any case), else UNKNOWN. */
    public static SqlDialect fromName(String name) {
        if (name != null) {
            String lower = name.toLowerCase(Locale.ROOT);
            for (SqlDialect dialect : values()) {
                for (String n : dialect.names) {
                    if (n.equals(lower)) {
                        return dialect;
                    }
                }
            }
        }
        return UNKNOWN;
    }
}

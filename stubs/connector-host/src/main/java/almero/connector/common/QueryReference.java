/*
 * Stand-in for the catalog host's connector SDK (v2 API): a query run by a process.
 */
package almero.connector.common;

import java.util.Objects;

public final class QueryReference {

    private final String sql;
    private final SqlDialect dialect;

    private QueryReference(String sql, SqlDialect dialect) {
        this.sql = sql;
        this.dialect = dialect;
    }

    public static QueryReference of(String sql, SqlDialect dialect) {
        return new QueryReference(Objects.requireNonNull(sql), dialect);
    }

    public String getSql() {
        return sql;
    }

    public SqlDialect getDialect() {
        return dialect;
    }

    @Override
    public String toString() {
        return dialect + ": " + sql;
    }
}

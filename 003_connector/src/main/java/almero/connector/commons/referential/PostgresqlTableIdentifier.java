/*
 * A table of a PostgreSQL server: database, schema and table name.
 */
package almero.connector.commons.referential;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

/**
 * Identifies a PostgreSQL table by database, schema and table properties in that order, the same
 * keys the other SQL table identifiers use; the server itself is named by
 * PostgresqlDataSourceIdentifier.
 */
public final class PostgresqlTableIdentifier extends ItemIdentifier {

    private PostgresqlTableIdentifier(String database, String schema, String table) {
        super(IdentificationProperty.of("database", database), IdentificationProperty.of("schema", schema), IdentificationProperty.of("table", table));
    }

    /**
     * Sole factory over the private constructor; the strings pass through unchecked.
     */
    public static PostgresqlTableIdentifier of(String database, String schema, String table) {
        return new PostgresqlTableIdentifier(database, schema, table);
    }
}

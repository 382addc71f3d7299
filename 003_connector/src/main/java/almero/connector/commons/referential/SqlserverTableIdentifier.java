/*
 * A table of a SQL Server server: database, schema and table name.
 */
package almero.connector.commons.referential;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

/**
 * Identifies a SQL Server table by database, schema and table properties in that order; host and
 * port sit in SqlserverDataSourceIdentifier.
 */
public final class SqlserverTableIdentifier extends ItemIdentifier {

    private SqlserverTableIdentifier(String database, String schema, String table) {
        super(IdentificationProperty.of("database", database), IdentificationProperty.of("schema", schema), IdentificationProperty.of("table", table));
    }

    /**
     * Sole factory over the private constructor; the three names pass through unchanged and
     * unchecked.
     */
    public static SqlserverTableIdentifier of(String database, String schema, String table) {
        return new SqlserverTableIdentifier(database, schema, table);
    }
}

/*
 * A table of a Oracle server: database, schema and table name.
 */
package almero.connector.commons.referential;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

/**
 * Identifies an Oracle table by database, schema and table properties in that order; host and port
 * belong to OracleDataSourceIdentifier, not here.
 */
public final class OracleTableIdentifier extends ItemIdentifier {

    private OracleTableIdentifier(String database, String schema, String table) {
        super(IdentificationProperty.of("database", database), IdentificationProperty.of("schema", schema), IdentificationProperty.of("table", table));
    }

    /**
     * Sole factory over the private constructor; the three names pass through unchanged and
     * unchecked.
     */
    public static OracleTableIdentifier of(String database, String schema, String table) {
        return new OracleTableIdentifier(database, schema, table);
    }
}

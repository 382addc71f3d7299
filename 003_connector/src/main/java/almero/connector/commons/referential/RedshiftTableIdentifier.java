/*
 * A table of a Amazon Redshift server: database, schema and table name.
 */
package almero.connector.commons.referential;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

/**
 * Identifies a Redshift table by database, schema and table properties in that order; the keys
 * match the other SQL table identifiers, so the data source identifier tells them apart.
 */
public final class RedshiftTableIdentifier extends ItemIdentifier {

    private RedshiftTableIdentifier(String database, String schema, String table) {
        super(IdentificationProperty.of("database", database), IdentificationProperty.of("schema", schema), IdentificationProperty.of("table", table));
    }

    /**
     * Sole factory over the private constructor; the three names are passed on unchecked.
     */
    public static RedshiftTableIdentifier of(String database, String schema, String table) {
        return new RedshiftTableIdentifier(database, schema, table);
    }
}

/*
 * A table of a Snowflake account: database, schema and table name.
 */
package almero.connector.commons.referential;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

/**
 * Identifies a Snowflake table by database, schema and table properties in that order; the account
 * is carried by SnowflakeDataSourceIdentifier, not here.
 */
public final class SnowflakeTableIdentifier extends ItemIdentifier {

    private SnowflakeTableIdentifier(String database, String schema, String table) {
        super(IdentificationProperty.of("database", database), IdentificationProperty.of("schema", schema), IdentificationProperty.of("table", table));
    }

    /**
     * Sole factory over the private constructor; null or empty names are not rejected here.
     */
    public static SnowflakeTableIdentifier of(String database, String schema, String table) {
        return new SnowflakeTableIdentifier(database, schema, table);
    }
}

/*
 * A Snowflake account.
 */
package almero.connector.commons.referential;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;

/**
 * Names a Snowflake account by the fixed technology value snowflake and the account string; unlike
 * the server identifiers it has no host or port.
 */
public final class SnowflakeDataSourceIdentifier extends DataSourceIdentifier {

    private SnowflakeDataSourceIdentifier(String account) {
        super(IdentificationProperty.of("technology", "snowflake"), IdentificationProperty.of("account", account));
    }

    /**
     * Sole factory; the account string is passed on unchecked.
     */
    public static SnowflakeDataSourceIdentifier of(String account) {
        return new SnowflakeDataSourceIdentifier(account);
    }
}

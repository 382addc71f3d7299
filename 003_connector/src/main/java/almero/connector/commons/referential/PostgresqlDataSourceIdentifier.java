/*
 * A PostgreSQL server, identified by host and port.
 */
package almero.connector.commons.referential;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;

/**
 * Names a PostgreSQL server by the fixed technology value postgresql, then host and port, passed
 * to DataSourceIdentifier in that order.
 */
public final class PostgresqlDataSourceIdentifier extends DataSourceIdentifier {

    private PostgresqlDataSourceIdentifier(String host, String port) {
        super(IdentificationProperty.of("technology", "postgresql"), IdentificationProperty.of("host", host), IdentificationProperty.of("port", port));
    }

    /**
     * The port arrives as a string, e.g. "5432"; nothing validates host or port before they become
     * properties.
     */
    public static PostgresqlDataSourceIdentifier of(String host, String port) {
        return new PostgresqlDataSourceIdentifier(host, port);
    }
}

/*
 * A SQL Server server, identified by host and port.
 */
package almero.connector.commons.referential;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;

/**
 * Names a SQL Server instance by the fixed technology value sqlserver, then host and port, passed
 * to DataSourceIdentifier in that order.
 */
public final class SqlserverDataSourceIdentifier extends DataSourceIdentifier {

    private SqlserverDataSourceIdentifier(String host, String port) {
        super(IdentificationProperty.of("technology", "sqlserver"), IdentificationProperty.of("host", host), IdentificationProperty.of("port", port));
    }

    /**
     * The port is text, e.g. "1433"; the private constructor leaves this factory as the only entry
     * point.
     */
    public static SqlserverDataSourceIdentifier of(String host, String port) {
        return new SqlserverDataSourceIdentifier(host, port);
    }
}

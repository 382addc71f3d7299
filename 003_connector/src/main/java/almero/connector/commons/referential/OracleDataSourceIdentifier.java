/*
 * A Oracle server, identified by host and port.
 */
package almero.connector.commons.referential;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;

/**
 * Names an Oracle server by the fixed technology value oracle, then host and port, passed to
 * DataSourceIdentifier in that order.
 */
public final class OracleDataSourceIdentifier extends DataSourceIdentifier {

    private OracleDataSourceIdentifier(String host, String port) {
        super(IdentificationProperty.of("technology", "oracle"), IdentificationProperty.of("host", host), IdentificationProperty.of("port", port));
    }

    /**
     * The port is taken as text, e.g. "1521" rather than a number; with a private constructor this
     * factory is the only way in.
     */
    public static OracleDataSourceIdentifier of(String host, String port) {
        return new OracleDataSourceIdentifier(host, port);
    }
}

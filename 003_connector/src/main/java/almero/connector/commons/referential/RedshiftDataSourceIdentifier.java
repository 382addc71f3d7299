/*
 * A Amazon Redshift server, identified by host and port.
 */
package almero.connector.commons.referential;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;

/**
 * Names a Redshift server by the fixed technology value redshift, then host and port, passed to
 * DataSourceIdentifier in that order.
 */
public final class RedshiftDataSourceIdentifier extends DataSourceIdentifier {

    private RedshiftDataSourceIdentifier(String host, String port) {
        super(IdentificationProperty.of("technology", "redshift"), IdentificationProperty.of("host", host), IdentificationProperty.of("port", port));
    }

    /**
     * The port is text, e.g. "5439"; this factory is the only way in, the constructor being
     * private.
     */
    public static RedshiftDataSourceIdentifier of(String host, String port) {
        return new RedshiftDataSourceIdentifier(host, port);
    }
}

/*
 * Stand-in for the catalog host SDK's JConnectorFactory: the PF4J extension point of J* connectors.
 * The host reads configuration() (id and settings form), then calls newConnector with the
 * connection's settings and name.
 */
package almero.connector.jdk;

import org.pf4j.ExtensionPoint;

import almero.connector.spi.SourceConnectorConfiguration;

public abstract class JConnectorFactory implements ExtensionPoint {

    public abstract SourceConnectorConfiguration configuration();

    public abstract JConnector newConnector(PropertyValueMap configuration, String name);
}

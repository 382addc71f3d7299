/*
 * Stand-in for the catalog host's connector SDK (v2 API): a connector found by the host as a PF4J
 * extension, which opens a connection from the settings the host gives it.
 */
package almero.connector;

import org.pf4j.ExtensionPoint;

import almero.connector.exception.InvalidConfigurationException;
import almero.connector.synchronize.SynchronizeConnection;

public interface Connector extends ExtensionPoint {

    String getConnectorId();

    SynchronizeConnection newConnection(ConnectionConfiguration connectionConfiguration) throws InvalidConfigurationException;
}

/*
 * Stand-in for the catalog host SDK's ConnectorConfigurationException: the unchecked error a
 * connector raises when its connection settings are missing or wrong. The property form names the
 * setting's key in the message.
 */
package almero.connector;

import almero.connector.source.SourceConnectionConfigurationProperty;

public class ConnectorConfigurationException extends RuntimeException {

    public ConnectorConfigurationException(String message) {
        super(message);
    }

    public ConnectorConfigurationException(SourceConnectionConfigurationProperty property, String message) {
        this(property, message, null);
    }

    public ConnectorConfigurationException(SourceConnectionConfigurationProperty property, String message, Throwable cause) {
        super(property.key().name() + ": " + message, cause);
    }
}

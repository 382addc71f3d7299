/*
 * Stand-in for the catalog host SDK's secret connection setting (token, password). Made by
 * ConnectorBuilders.passwordConfig.
 */
package almero.connector.source;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

public record PasswordSourceConnectionConfigurationProperty(UUID id, ConfigPropertyKey key, String label)
        implements SourceConnectionConfigurationProperty {
}

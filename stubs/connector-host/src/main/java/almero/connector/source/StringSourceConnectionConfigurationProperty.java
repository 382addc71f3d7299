/*
 * Stand-in for the catalog host SDK's plain text connection setting. Made by
 * ConnectorBuilders.stringConfig.
 */
package almero.connector.source;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;

public record StringSourceConnectionConfigurationProperty(UUID id, ConfigPropertyKey key, String label)
        implements SourceConnectionConfigurationProperty {
}

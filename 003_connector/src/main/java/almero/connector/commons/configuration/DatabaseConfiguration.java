/*
 * Connection settings shared by connectors that refer to database tables.
 */
package almero.connector.commons.configuration;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public final class DatabaseConfiguration {
    /**
     * "true" when the referenced database servers hold several databases (catalogs), so table
     * references name the database as well.
     */
    public static final StringSourceConnectionConfigurationProperty MULTI_CATALOG_ENABLED =
        ConnectorBuilders.stringConfig(UUID.fromString("0a89717a-8db8-4397-bb1c-31d2636077f4"), ConfigPropertyKey.of("multi_catalog.enabled"), "Multi Catalog Enabled");

    private DatabaseConfiguration() {
    }
}

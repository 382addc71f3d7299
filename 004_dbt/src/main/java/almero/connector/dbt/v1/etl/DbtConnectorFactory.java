/*
 * Describes the dbt source connector and builds its instances. configuration() declares the form
 * the user fills in and the technical metadata items can carry. newConnector reads those
 * properties back, turns the root and profiles values into FsUrls, and records which file systems
 * they point at. It then wires a composite file system client, a DbtClient and a
 * DbReferenceFactory into a DbtConnector. A bad root or profiles URL becomes a
 * ConnectorConfigurationException naming that property.
 */
package almero.connector.dbt.v1.etl;

import java.util.EnumSet;
import java.util.Objects;
import java.util.UUID;

import org.pf4j.Extension;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.configuration.AwsConfiguration;
import almero.connector.commons.configuration.AzureConfiguration;
import almero.connector.commons.configuration.DatabaseConfiguration;
import almero.connector.commons.configuration.GcpConfiguration;
import almero.connector.commons.db.DbReferenceFactory;
import almero.connector.commons.fsclient.CompositeConfig;
import almero.connector.commons.fsclient.CompositeFsClient;
import almero.connector.commons.fsclient.FsName;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.proxy.ProxyCommonConfiguration;
import almero.connector.commons.util.ClassLoaders;
import almero.connector.dbt.v1.etl.client.DbtClient;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.spi.ItemCode;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Marked as a pf4j extension so the plugin host can find this factory.
 */
@Extension
public class DbtConnectorFactory extends JConnectorFactory {

    /**
     * The id for the connector configuration; its name() is also the first argument of every
     * DbReferenceFactory created below.
     */
    private static final ConnectorId CONNECTOR_ID = new ConnectorId("dbt");
    private static final SimpleLogger log = SimpleLogger.of(DbtConnectorFactory.class);

    /**
     * Built anew on each call; the fixed form UUID and the DbtMetadata constants give the same
     * identities every time.
     */
    public SourceConnectorConfiguration configuration() {
        return ConnectorBuilders.sourceConnectorConfiguration(CONNECTOR_ID)
            .connectorType(ConnectorType.dataprocess())
            .connectorClass(DbtConnector.class)
            .dataStorageForm(ConnectorBuilders.sourcePropertyForm(UUID.fromString("33e248d3-9a1d-44cf-b8e0-5970c84feff8"))
                .label("Parameters")
                .section(ConnectorBuilders.sourceSection("Connection")
                    .property(DbtConfiguration.DBT_ROOT_PATH)
                    .property(DbtConfiguration.DBT_PROFILES)
                    .property(DbtConfiguration.DBT_TARGET)
                    .property(DatabaseConfiguration.MULTI_CATALOG_ENABLED)
                    .build())
                .section(AwsConfiguration.awsSection())
                .section(GcpConfiguration.section())
                .section(AzureConfiguration.section())
                .section(ProxyCommonConfiguration.section())
                .build())
            .technicalMetadata(DbtMetadata.DBT_PROJECT_MD)
            .technicalMetadata(DbtMetadata.DBT_TYPE_MD)
            .technicalMetadata(DbtMetadata.DBT_DATABASE_MD)
            .technicalMetadata(DbtMetadata.DBT_SCHEMA_MD)
            .technicalMetadata(DbtMetadata.DBT_PACKAGE_MD)
            .technicalMetadata(DbtMetadata.DBT_OWNER_MD)
            .technicalMetadata(DbtMetadata.DBT_LAST_MODIFIED_MD)
            .technicalMetadata(DbtMetadata.DBT_DOC_GENERATION_TIME_MD)
            .technicalMetadata(DbtMetadata.SQL_QUERY)
            .technicalMetadata(DbtMetadata.SQL_QUERY_DIALECT)
            .itemCode(ItemCode.dataProcessCode().code())
            .build();
    }

    @Override
    public DbtConnector newConnector(PropertyValueMap configuration, String name) {
        // One tracing context per connector, named after the connection, used for logging and
        // handed to CompositeConfig.parse.
        final TracingContext ctx = TracingContext.newConnector(name);
        log.entry("dbt_new_connector")
            .context(ctx)
            .info();
        // All the building below runs inside ClassLoaders.fixContextClassLoader, whose result is
        // the returned connector.
        return ClassLoaders.fixContextClassLoader(() -> {
            final DbtConfiguration.DbtConfigurationBuilder configB = DbtConfiguration.builder()
                .connectionCode(name);

            // File systems referenced by the root and profiles URLs; both steps below add to it
            // before CompositeConfig.parse reads it.
            final EnumSet<FsName> enabledFs = EnumSet.noneOf(FsName.class);
            // Any IllegalArgumentException while reading or parsing the required root is rethrown
            // against DBT_ROOT_PATH, so the user sees which field is wrong.
            try {
                final FsUrl root = FsUrl.parse(configuration.getRequired(DbtConfiguration.DBT_ROOT_PATH));
                configB.root(root);
                enabledFs.add(root.fsName());
            } catch (IllegalArgumentException e) {
                throw new ConnectorConfigurationException(DbtConfiguration.DBT_ROOT_PATH, e.getMessage(), e);
            }
            // Absent means false; otherwise Boolean.parseBoolean decides, so "TRUE" gives true but
            // "yes" or "1" give false.
            configB.multiCatalog(configuration.get(DatabaseConfiguration.MULTI_CATALOG_ENABLED)
                .map(Boolean::parseBoolean)
                .orElse(false));
            // The profiles file is optional. Optional.map runs at once, so a parse failure happens
            // inside this try and is reported against DBT_PROFILES.
            try {
                configuration.get(DbtConfiguration.DBT_PROFILES)
                    .map(FsUrl::parse)
                    .ifPresent(configProfileYml -> {
                        configB.profilePath(configProfileYml);
                        enabledFs.add(configProfileYml.fsName());
                    });
            } catch (IllegalArgumentException e) {
                throw new ConnectorConfigurationException(DbtConfiguration.DBT_PROFILES, e.getMessage(), e);
            }
            // A null target name lets DbtProfileService.getTarget fall back, through
            // StringUtil.defaultTo, to the profile's own target.
            configB.targetName(configuration.get(DbtConfiguration.DBT_TARGET)
                .orElse(null));
            // Runs only after both URL steps, so enabledFs is complete; the client built from it
            // is closed through DbtClient.close().
            final CompositeConfig fsConfig = CompositeConfig.parse(ctx, configuration, enabledFs);
            final CompositeFsClient fsClient = CompositeFsClient.create(fsConfig);
            final DbtConfiguration config = configB.build();
            final DbtClient client = new DbtClient(config, fsClient);

            return new DbtConnector(Objects.requireNonNull(config),
                Objects.requireNonNull(client, "Missing dbt client"),
                new DbReferenceFactory(CONNECTOR_ID.name(), name));
        });
    }
}

/*
 * Registers the visualization connector as a plugin extension. configuration declares its id and
 * type, the connector class, a settings form with a folder path section and a Git section, and the
 * technical metadata keys items may carry. newConnector builds a FileFinder from the supplied
 * settings and hands it to a new VisualizationConnector named after the connection. The same
 * connector id appears in the declaration and in the FileFinder setup.
 */
package almero.connector.zdf.visualization;

import java.util.Objects;
import java.util.UUID;

import org.pf4j.Extension;

import almero.connector.commons.git.GitConfiguration;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.spi.SourceConnectorConfiguration;
import almero.connector.zdf.FileFinder;
import almero.connector.zdf.ZdfConfiguration;
import almero.connector.zdf.ZdfMetadata;

@Extension
public class VisualizationConnectorFactory extends JConnectorFactory {
    /**
     * Used both as the declared connector id and, by name, when creating the FileFinder.
     */
    private static final ConnectorId CONNECTOR_ID = new ConnectorId("zdf-visualization");
    private static final SimpleLogger log = SimpleLogger.of(VisualizationConnectorFactory.class);

    @Override
    public SourceConnectorConfiguration configuration() {
        return ConnectorBuilders.sourceConnectorConfiguration(CONNECTOR_ID)
                .connectorType(ConnectorType.visualization())
                .connectorClass(VisualizationConnector.class)
                .dataStorageForm(ConnectorBuilders.sourcePropertyForm(UUID.fromString("95da14b6-057a-4fe9-a714-ddd5280ae0a4"))
                        .label("Parameters")
                        .section(
                                ConnectorBuilders.sourceSection("Path")
                                        .property(ZdfConfiguration.FOLDER_PATH_CONF)
                                        .build()
                        )
                        .section(GitConfiguration.section())
                        .build()
                )
                .technicalMetadata(ZdfMetadata.TYPE)
                .technicalMetadata(ZdfMetadata.FORMAT)
                .technicalMetadata(ZdfMetadata.NUMBER_OF_ROWS)
                .technicalMetadata(ZdfMetadata.DISK_USAGE)
                .technicalMetadata(ZdfMetadata.LOCATION)
                .technicalMetadata(ZdfMetadata.TAGS)
                .technicalMetadata(ZdfMetadata.PROJECT)
                .technicalMetadata(ZdfMetadata.CATALOG)
                .technicalMetadata(ZdfMetadata.SCHEMA)
                .technicalMetadata(ZdfMetadata.DATABASE)
                .technicalMetadata(ZdfMetadata.REPLICATION_FACTOR)
                .technicalMetadata(ZdfMetadata.SOURCE_SYSTEM)
                .technicalMetadata(ZdfMetadata.ORIGIN)
                .technicalMetadata(ZdfMetadata.CREATED_BY)
                .technicalMetadata(ZdfMetadata.UPDATED_BY)
                .technicalMetadata(ZdfMetadata.CREATION_DATE)
                .technicalMetadata(ZdfMetadata.UPDATE_DATE)
                .technicalMetadata(ZdfMetadata.COMMENTS)
                .technicalMetadata(ZdfMetadata.LENGTH)
                .technicalMetadata(ZdfMetadata.ENCODING)
                .technicalMetadata(ZdfMetadata.FILE_PATH)
                .build();
    }

    @Override
    public VisualizationConnector newConnector(PropertyValueMap configuration,
                                               String name) {
        // The connection name given here becomes the connector's connectionCode, which later names
        // the inventory and extraction tracing contexts.
        TracingContext ctx = TracingContext.newConnector(name);
        log.entry("zdf_visualization_new_connector")
                .context(ctx)
                .info();

        FileFinder fileFinder = FileFinder.create(configuration, CONNECTOR_ID.name() + "/" + name);
        // requireNonNull makes a null result from FileFinder.create fail here rather than later in
        // close or inventory.
        return new VisualizationConnector(Objects.requireNonNull(fileFinder), name);
    }


}

/*
 * Registers the zdf-lineage connector as a plugin extension. It offers the same Path and Git form
 * as the dataset factory, under its own form id. It declares a data process connector with file
 * path as its only technical metadata, and builds a LineageConnector around a new FileFinder.
 */
package almero.connector.zdf.lineage;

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
public class LineageConnectorFactory extends JConnectorFactory {

    /**
     * Also passed by name to FileFinder.create, tying the finder to this connector id.
     */
    private static final ConnectorId CONNECTOR_ID = new ConnectorId("zdf-lineage");

    private static final SimpleLogger log = SimpleLogger.of(LineageConnectorFactory.class);
    @Override
    public SourceConnectorConfiguration configuration() {
        // Only the connector type, the connector class, the form id and the single metadata key
        // differ from the dataset connector's description.
        return ConnectorBuilders.sourceConnectorConfiguration(CONNECTOR_ID)
                .connectorType(ConnectorType.dataprocess())
                .connectorClass(LineageConnector.class)
                .dataStorageForm(ConnectorBuilders.sourcePropertyForm(UUID.fromString("7cf10c76-9efd-458d-ba4c-e44740ab7fdb"))

                        .label("Parameters")

                        .section(ConnectorBuilders.sourceSection("Path")
                                .property(ZdfConfiguration.FOLDER_PATH_CONF)
                                .build())

                        .section(GitConfiguration.section())
                        .build())
                .technicalMetadata(ZdfMetadata.FILE_PATH)
                .build();
    }

    @Override
    public LineageConnector newConnector(final PropertyValueMap configuration, final String name) {
        TracingContext ctx = TracingContext.newConnector(name);
        log.entry("zdf_lineage_new_connector").context(ctx).info();
        FileFinder fileFinder =  FileFinder.create(configuration, CONNECTOR_ID.name() + "/" + name);

        // requireNonNull makes a null finder fail here, at creation, rather than later when the
        // connector first syncs or closes.
        return new LineageConnector(Objects.requireNonNull(fileFinder), name);
    }

}

/*
 * Registers the zdf-dataset connector as a plugin extension. configuration() describes a dataset
 * connector whose form holds a folder-path section and a Git section, and it declares the
 * technical metadata that dataset items may carry. newConnector builds a FileFinder from the
 * submitted property values and hands it to a new DatasetConnector, which then owns it.
 */
package almero.connector.zdf.dataset;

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
public class DatasetConnectorFactory extends JConnectorFactory {
    /**
     * Its name, followed by the connection name, is also passed to FileFinder.create, so each
     * connection gets its own default clone folder.
     */
    private static final ConnectorId CONNECTOR_ID = new ConnectorId("zdf-dataset");

    private static final SimpleLogger log = SimpleLogger.of(DatasetConnectorFactory.class);

@Override
    public SourceConnectorConfiguration configuration() {

    // Builds the connector description for the platform. It has one form with a fixed id, labelled
    // Parameters, holding a Path section for the folder property and the shared Git section. It
    // then lists every metadata key a dataset item can fill in, ending with the file path.
    return ConnectorBuilders.sourceConnectorConfiguration(CONNECTOR_ID)
        .connectorType(ConnectorType.dataset())
        .connectorClass(DatasetConnector.class)
        .dataStorageForm(ConnectorBuilders.sourcePropertyForm(UUID.fromString("95da14b6-057a-4fe9-a714-ddd5280ae0a4"))

                .label("Parameters")

                    .section(ConnectorBuilders.sourceSection("Path")
                            .property(ZdfConfiguration.FOLDER_PATH_CONF)
                            .build())

                .section(GitConfiguration.section())
                .build())

            //Technical metadata definitions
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

    /**
     * The connector name is used both as the tracing label here and as the connection code that
     * the connector puts in its own tracing contexts.
     */
    @Override
    public DatasetConnector newConnector(final PropertyValueMap configuration, final String name) {
        TracingContext ctx = TracingContext.newConnector(name);
        log.entry("zdf_dataset_new_connector").context(ctx).info();
        // The finder is created from the submitted property values; the returned connector closes
        // it in its close method.
        FileFinder fileFinder =  FileFinder.create(configuration, CONNECTOR_ID.name() + "/" + name);

        return new DatasetConnector(fileFinder, name);
    }

}

/*
 * Stand-in for the catalog host SDK's SourceConnectorConfiguration: what a JConnectorFactory
 * declares about its connector (id, type, class, settings form, technical metadata, item code).
 * Built by ConnectorBuilders.sourceConnectorConfiguration; the runner reads the id and the form.
 */
package almero.connector.spi;

import java.util.List;

import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.source.SourcePropertyForm;
import almero.connector.source.SourceTechnicalMetadata;

public record SourceConnectorConfiguration(ConnectorId connectorId,
                                           ConnectorType connectorType,
                                           Class<?> connectorClass,
                                           SourcePropertyForm dataStorageForm,
                                           List<SourceTechnicalMetadata> technicalMetadata,
                                           String itemCode) {
}

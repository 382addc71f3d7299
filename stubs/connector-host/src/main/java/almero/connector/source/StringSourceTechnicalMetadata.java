/*
 * Stand-in for the catalog host SDK's technical metadata definition holding a text value. Made by
 * ConnectorBuilders.stringData.
 */
package almero.connector.source;

import java.util.UUID;

public record StringSourceTechnicalMetadata(UUID id, String label) implements SourceTechnicalMetadata {
}

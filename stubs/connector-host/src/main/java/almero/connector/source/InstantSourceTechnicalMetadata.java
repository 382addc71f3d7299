/*
 * Stand-in for the catalog host SDK's technical metadata definition holding an instant. Made by
 * ConnectorBuilders.instantData.
 */
package almero.connector.source;

import java.util.UUID;

public record InstantSourceTechnicalMetadata(UUID id, String label) implements SourceTechnicalMetadata {
}

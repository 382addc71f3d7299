/*
 * Stand-in for the catalog host SDK's technical metadata definition holding a long text (e.g. SQL). Made by
 * ConnectorBuilders.longTextData.
 */
package almero.connector.source;

import java.util.UUID;

public record LongTextSourceTechnicalMetadata(UUID id, String label) implements SourceTechnicalMetadata {
}

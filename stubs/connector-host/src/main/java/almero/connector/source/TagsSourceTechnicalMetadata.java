/*
 * Stand-in for the catalog host SDK's technical metadata definition holding a list of tag values. Made by
 * ConnectorBuilders.tagsData.
 */
package almero.connector.source;

import java.util.UUID;

public record TagsSourceTechnicalMetadata(UUID id, String label) implements SourceTechnicalMetadata {
}

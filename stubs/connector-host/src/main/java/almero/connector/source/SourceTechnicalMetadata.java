/*
 * Stand-in for the catalog host SDK's technical metadata definition: a typed attribute an item may
 * carry in its technicalMetadata map.
 */
package almero.connector.source;

public interface SourceTechnicalMetadata extends SourceProperty {
}

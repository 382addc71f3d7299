/*
 * Stand-in for the catalog host SDK's SourceVisualization: a report item with the native paths of
 * the datasets it embeds. Built by ConnectorBuilders.sourceVisualization.
 */
package almero.connector.source;

import java.time.Instant;
import java.util.List;

import almero.connector.jdk.PropertyValueMap;

public record SourceVisualization(String name,
                                  ZeePath nativePath,
                                  List<String> embeddedDataset,
                                  List<SourceContactRelation> contactRelations,
                                  String markdownDescription,
                                  PropertyValueMap technicalMetadata,
                                  Instant updateTime) implements SourceItem {
}

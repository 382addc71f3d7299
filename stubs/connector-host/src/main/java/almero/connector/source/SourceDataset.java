/*
 * Stand-in for the catalog host SDK's SourceDataset: a dataset item with its fields, keys,
 * contacts and technical metadata. Built by ConnectorBuilders.sourceDataset.
 */
package almero.connector.source;

import java.time.Instant;
import java.util.List;

import almero.connector.jdk.PropertyValueMap;

public record SourceDataset(String name,
                            ZeePath nativePath,
                            List<SourceField> fields,
                            List<SourceContactRelation> contactRelations,
                            String markdownDescription,
                            PropertyValueMap technicalMetadata,
                            List<String> primaryKey,
                            List<ForeignKey> foreignKeys,
                            Instant updateTime) implements SourceItem {
}

/*
 * Stand-in for the catalog host SDK's SourceProcess: a data process item with the items it reads
 * (itemReferenceIn) and writes (itemReferenceOut). Built by ConnectorBuilders.sourceProcess.
 */
package almero.connector.source;

import java.time.Instant;
import java.util.List;

import almero.connector.jdk.PropertyValueMap;

public record SourceProcess(String name,
                            ZeePath nativePath,
                            List<InternItemReference> itemReferenceIn,
                            List<InternItemReference> itemReferenceOut,
                            List<SourceContactRelation> contactRelations,
                            String markdownDescription,
                            PropertyValueMap technicalMetadata,
                            Instant updateTime) implements SourceItem {
}

/*
 * Stand-in for the catalog host SDK's SourceField: one column of a dataset. Built by
 * ConnectorBuilders.sourceField.
 */
package almero.connector.source;

import almero.connector.jdk.JDataType;
import almero.connector.jdk.PropertyValueMap;

public record SourceField(String name,
                          String key,
                          int nativeIndex,
                          String nativeType,
                          JDataType dataType,
                          String description,
                          boolean nullable,
                          boolean multivalued,
                          PropertyValueMap sourceProperties) {
}

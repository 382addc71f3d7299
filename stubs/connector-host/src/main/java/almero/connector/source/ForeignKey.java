/*
 * Stand-in for the catalog host SDK's ForeignKey: columns of a dataset referring to columns of
 * another dataset. Built by ConnectorBuilders.foreignKey.
 */
package almero.connector.source;

import java.util.List;

public record ForeignKey(String dataset, List<String> sourceFields, List<String> targetFields, String name) {
}

/*
 * Stand-in for the catalog host SDK's SourceSection: a named group of connection settings in a
 * connector's form. Built by ConnectorBuilders.sourceSection.
 */
package almero.connector.source;

import java.util.List;

public record SourceSection(String name, List<SourceConnectionConfigurationProperty> properties) {
}

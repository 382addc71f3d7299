/*
 * Stand-in for the catalog host SDK's SourcePropertyForm: the settings form of a connector, made of
 * sections. The host (here the runner) fills a PropertyValueMap from the settings it lists.
 */
package almero.connector.source;

import java.util.List;
import java.util.UUID;

public record SourcePropertyForm(UUID id, String label, List<SourceSection> sections) {
}

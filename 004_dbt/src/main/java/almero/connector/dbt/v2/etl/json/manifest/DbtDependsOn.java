/*
 * Immutable holder for the unique ids of the nodes that a manifest entry depends on.
 */
package almero.connector.dbt.v2.etl.json.manifest;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import almero.connector.dbt.v2.etl.json.common.DbtUniqueId;

@Value
@Jacksonized
@Builder
public class DbtDependsOn {

  /**
   * Defaults to an empty list when the JSON omits nodes.
   */
  @Builder.Default private final List<DbtUniqueId> nodes = Collections.emptyList();
}

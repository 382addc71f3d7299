/*
 * Immutable top-level view of a parsed dbt manifest: its metadata plus sources and nodes, each
 * keyed by DbtUniqueId.
 */
package almero.connector.dbt.v2.etl.json.manifest;

import java.util.Map;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

import almero.connector.dbt.v2.etl.json.common.DbtMetadata;
import almero.connector.dbt.v2.etl.json.common.DbtUniqueId;

@Jacksonized
@Value
@Builder
public class DbtManifest {

  private final DbtMetadata metadata;

  /**
   * Missing sources or nodes default to empty immutable maps.
   */
  @Builder.Default private final Map<DbtUniqueId, DbtParsedSourceDefinition> sources = Map.of();

  // Map<uniqueId, node>
  @Builder.Default private final Map<DbtUniqueId, DbtNodeDefinition> nodes = Map.of();

  @Nullable
  public String getVersion() {
    // Null when the manifest has no metadata.
    return metadata != null ? metadata.getDbtVersion() : null;
  }
}

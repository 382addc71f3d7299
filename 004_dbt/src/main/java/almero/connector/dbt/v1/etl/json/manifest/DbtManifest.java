/*
 * Top-level manifest model holding metadata plus source and node definitions keyed by unique id,
 * with the dbt version read through the metadata.
 */
package almero.connector.dbt.v1.etl.json.manifest;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.dbt.v1.etl.json.common.DbtMetadata;
import almero.connector.dbt.v1.etl.json.common.DbtUniqueId;

public class DbtManifest {

    private DbtMetadata metadata;
    /**
     * Both maps start empty, so a manifest lacking sources or nodes still yields non-null, empty
     * maps.
     */
    private Map<DbtUniqueId, DbtParsedSourceDefinition> sources = Map.of();
    private Map<DbtUniqueId, DbtNodeDefinition> nodes = Map.of();

    public DbtMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(DbtMetadata metadata) {
        this.metadata = metadata;
    }

    @NotNull
    public Map<DbtUniqueId, DbtParsedSourceDefinition> getSources() {
        return sources;
    }

    public void setSources(Map<DbtUniqueId, DbtParsedSourceDefinition> sources) {
        // Map.copyOf stores an unmodifiable snapshot that the getter hands out and throws on null
        // keys or values; null input becomes an empty map.
        this.sources = (sources != null) ? Map.copyOf(sources) : Map.of();
    }

    @NotNull
    public Map<DbtUniqueId, DbtNodeDefinition> getNodes() {
        return nodes;
    }

    public void setNodes(Map<DbtUniqueId, DbtNodeDefinition> nodes) {
        this.nodes = (nodes != null) ? Map.copyOf(nodes) : Map.of();
    }

    @Nullable
    public String getVersion() {
        return (metadata != null) ? metadata.getDbtVersion() : null;
    }

}

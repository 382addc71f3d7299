/*
 * Binds a dbt manifest to its metadata and two maps of nodes keyed by their JSON keys; Jackson
 * ignores other top-level keys. Both maps are read through SafeNodeMapDeserializer rather than
 * Jackson's default map handling.
 */
package almero.connector.dbt.v2.cloud.extraction.model.artifacts.manifest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

import lombok.Data;

import almero.connector.dbt.v2.cloud.extraction.model.artifacts.Metadata;
import almero.connector.dbt.v2.cloud.extraction.model.artifacts.Node;
import almero.connector.dbt.v2.cloud.extraction.model.artifacts.SafeNodeMapDeserializer;

/**
 * The {@code Manifest} of a dbt project: its metadata, nodes and sources.
 * */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class Manifest {
    private Metadata metadata;
    @JsonDeserialize(using = SafeNodeMapDeserializer.class)
    private Map<String, Node> nodes;
    /**
     * Sources reuse the Node type and the same deserializer as nodes, so both maps share one entry
     * format.
     */
    @JsonDeserialize(using = SafeNodeMapDeserializer.class)
    private Map<String, Node> sources;
}

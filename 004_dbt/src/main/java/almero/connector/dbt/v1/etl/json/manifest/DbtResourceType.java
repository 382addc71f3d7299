/*
 * Resource kinds named exactly as their lowercase JSON strings.
 */
package almero.connector.dbt.v1.etl.json.manifest;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Represents a Dbt resource type
 */
public enum DbtResourceType {
    /**
     * Fallback for unrecognised strings when the mapper reads unknown enum values as the default.
     */
    @JsonEnumDefaultValue
    unknown,
    analysis,
    docs,
    exposure,
    macro,
    model,
    operation,
    rpc,
    seed,
    snapshot,
    source,
    test,
}

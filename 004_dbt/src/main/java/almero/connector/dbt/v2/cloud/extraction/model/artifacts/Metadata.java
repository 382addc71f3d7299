/*
 * Holds the metadata block of a dbt JSON artifact, bound by Jackson with snake_case keys (the key
 * dbt_schema_version fills dbtSchemaVersion); unknown keys are skipped, and null fields are
 * omitted on output.
 */
package almero.connector.dbt.v2.cloud.extraction.model.artifacts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

/**
 * Metadata of the JSON artifacts produced by dbt, such as the manifest.
 * */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Data
public class Metadata {
    private String dbtSchemaVersion;
    private String dbtVersion;
    /**
     * Timestamps stay unparsed strings.
     */
    private String generatedAt;
    private String invocationId;
    private String invocationStartedAt;
    private Env env;
    private String projectName;
    private String projectId;
    private String userId;
    /**
     * Boxed, so an absent key stays null rather than false.
     */
    private Boolean sendAnonymousUsageStats;
    private String adapterType;
}

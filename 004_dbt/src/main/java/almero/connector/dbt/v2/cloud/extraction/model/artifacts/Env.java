/*
 * Carries the run environment variables found in an artifact's JSON, mapping each upper-case key
 * onto a camel-case field and ignoring any other keys.
 */
package almero.connector.dbt.v2.cloud.extraction.model.artifacts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class Env {
    /**
     * Explicit names are needed because the keys are upper-case with underscores, which no naming
     * strategy on this class would produce from these field names.
     */
    @JsonProperty("DBT_CLOUD_PROJECT_ID")
    private String dbtCloudProjectId;
    @JsonProperty("DBT_CLOUD_RUN_ID")
    private String dbtCloudRunId;
    @JsonProperty("DBT_CLOUD_JOB_ID")
    private String dbtCloudJobId;
    @JsonProperty("DBT_CLOUD_ENVIRONMENT_ID")
    private String dbtCloudEnvironmentId;
    @JsonProperty("DBT_CLOUD_ACCOUNT_ID")
    private String dbtCloudAccountId;
    /**
     * Every field is kept as a String, including the numeric-looking ids, so the values are stored
     * exactly as they appear in the input.
     */
    @JsonProperty("DBT_CLOUD_RUN_REASON")
    private String dbtCloudRunReason;
    @JsonProperty("DBT_CLOUD_RUN_REASON_CATEGORY")
    private String dbtCloudRunReasonCategory;
    @JsonProperty("DBT_CLOUD_RUN_TRIGGER_CATEGORY")
    private String dbtCloudRunTriggerCategory;
}

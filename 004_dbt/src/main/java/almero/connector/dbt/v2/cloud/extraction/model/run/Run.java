/*
 * Binds one run from snake_case JSON; timestamps and durations stay as raw strings, the status is
 * numeric beside its humanized text, and unknown keys are dropped.
 */
package almero.connector.dbt.v2.cloud.extraction.model.run;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class Run {

    private String id;
    private String jobId;
    private String projectId;
    /**
     * A missing status key leaves 0, since a primitive int cannot be null.
     */
    private int status;
    private String statusHumanized;
    private String statusMessage;
    private String updatedAt;
    private String createdAt;
    private String dbtVersion;
    private String gitBranch;
    private String startedAt;
    private String finishedAt;
    /**
     * Each flag has an explicit name because Lombok's isX() getters would otherwise map to
     * complete, success and error.
     */
    @JsonProperty("is_complete")
    private boolean isComplete;
    @JsonProperty("is_success")
    private boolean isSuccess;
    @JsonProperty("is_error")
    private boolean isError;
    private String duration;
    private String runDuration;
}

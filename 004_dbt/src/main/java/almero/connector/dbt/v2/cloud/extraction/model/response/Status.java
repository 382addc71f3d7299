/*
 * Holds the status block of a response, bound by Jackson from snake_case JSON keys, so userMessage
 * reads user_message; unknown keys are ignored and null strings are omitted on output.
 */
package almero.connector.dbt.v2.cloud.extraction.model.response;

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
public class Status {

    private int code;
    /**
     * Named explicitly because Lombok's isSuccess() getter would otherwise make Jackson read this
     * property as success.
     */
    @JsonProperty("is_success")
    private boolean isSuccess;
    private String userMessage;
    private String developerMessage;
}

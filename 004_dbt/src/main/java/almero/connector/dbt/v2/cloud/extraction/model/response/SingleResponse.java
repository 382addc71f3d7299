package almero.connector.dbt.v2.cloud.extraction.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

/**
 * The envelope of every API answer: the status and the data asked for.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleResponse<T> {
    private Status status;
    private T data;
}

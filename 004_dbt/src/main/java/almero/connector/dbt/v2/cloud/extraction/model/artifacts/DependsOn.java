/*
 * Lists the macro and node names an artifact depends on, as read from JSON.
 */
package almero.connector.dbt.v2.cloud.extraction.model.artifacts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DependsOn {
    /**
     * Both lists start empty, so an absent key reads as an empty list rather than null.
     */
    List<String> macros = new ArrayList<>();
    List<String> nodes = new ArrayList<>();
}

package almero.connector.dbt.v2.cloud.extraction.model.artifacts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

/**
 * A node or source of the manifest. createdAt holds epoch seconds as written, e.g.
 * "1700000000.123"; alias is set only when the model is written to a table of another name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Data
public class Node {
    private String resourceType;
    private String packageName;
    private String name;
    private String alias;
    private String uniqueId;
    private String createdAt;
    private String originalFilePath;
    private String compiledCode;
    private String database;
    private String schema;
    private DependsOn dependsOn;
}

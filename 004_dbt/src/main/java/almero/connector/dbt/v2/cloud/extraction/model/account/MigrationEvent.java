/*
 * Holds one account migration event read from JSON, with Jackson mapping snake_case keys onto
 * these fields and Lombok supplying accessors, equality and toString.
 */
package almero.connector.dbt.v2.cloud.extraction.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

/**
 * Null fields are left out when written back, and unknown keys in the input are skipped instead of
 * failing the read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Data
public class MigrationEvent {
    private String type;
    private String accountIdentifier;
    private String key;
    /**
     * Under the snake_case strategy this field maps to the key is_minidump, since Lombok names the
     * Boolean getter getIsMinidump.
     */
    private Boolean isMinidump;
    private Boolean accountHasStaticSubdomain;
    private Integer backgroundJobId;
    /**
     * The three timestamps stay raw strings, so no date format is checked here.
     */
    private String startedAt;
    private String completedAt;
    private String failedAt;
}

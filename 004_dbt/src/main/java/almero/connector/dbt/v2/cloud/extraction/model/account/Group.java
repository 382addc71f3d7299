package almero.connector.dbt.v2.cloud.extraction.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A permission group of an account. None of its keys is read.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group {
}

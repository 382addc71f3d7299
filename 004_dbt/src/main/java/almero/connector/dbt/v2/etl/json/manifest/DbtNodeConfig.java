/*
 * Holds a node's enabled flag and materialization, deserialized by Jackson through the Lombok
 * builder.
 */
package almero.connector.dbt.v2.etl.json.manifest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonDeserialize(builder = DbtNodeConfig.DbtNodeConfigBuilder.class)
public class DbtNodeConfig {

  public static final DbtNodeConfig DEFAULT = DbtNodeConfig.builder().enabled(true).materialized("view").build();

  /**
   * The empty prefix lets Jackson map JSON keys straight onto builder methods such as
   * enabled(...).
   */
  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class DbtNodeConfigBuilder {
  }

  boolean enabled;
  String materialized;
}

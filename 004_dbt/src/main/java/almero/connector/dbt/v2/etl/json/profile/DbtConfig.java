/*
 * Immutable holder of dbt's global config flags, which Jackson builds through the Lombok builder
 * from snake_case keys such as partial_parse.
 */
package almero.connector.dbt.v2.etl.json.profile;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

@Builder
@Value
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonDeserialize(builder = DbtConfig.DbtConfigBuilder.class)
public class DbtConfig {
  /**
   * Boxed types let an absent key stay null rather than becoming false or 0.
   */
  Boolean partialParse;
  Boolean useColors;
  Integer printerWidth;
  Boolean sendAnonymousUsageStats;

  /**
   * Jackson takes property names from the builder's methods, so the naming strategy is repeated
   * here.
   */
  @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class DbtConfigBuilder {}
}

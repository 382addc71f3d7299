/*
 * Immutable manifest node that Jackson builds through the Lombok builder, with snake_case keys
 * mapped by JsonProperty. It formats a location string for resource references, picks whichever
 * raw source field is set, and turns a missing depends_on into an empty list.
 */
package almero.connector.dbt.v2.etl.json.manifest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.dbt.v2.etl.json.common.DbtUniqueId;

@Value
@Builder
@JsonDeserialize(builder = DbtNodeDefinition.DbtNodeDefinitionBuilder.class)
public class DbtNodeDefinition implements ResourceRef {

  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class DbtNodeDefinitionBuilder {
  }

  @Override
  public String resourceRef() {
    // A null database or alias prints as the text null, e.g. database=null, schema=s, name=n,
    // alias=null.
    return new StringJoiner(", ")
        .add("database=" + this.getDatabase())
        .add("schema=" + this.getSchema())
        .add("name=" + this.getName())
        .add("alias=" + this.getAlias())
        .toString();
  }

  @JsonProperty("resource_type")
  DbtResourceType resourceType;
  @JsonProperty("unique_id")
  DbtUniqueId uniqueId;
  @JsonProperty("depends_on")
  DbtDependsOn dependsOn;
  String name;
  @Nullable String alias;
  @JsonProperty("compiled_sql")
  String compiledSql;
  String description;
  @Nullable String database;
  String schema;

  @JsonProperty("raw_sql")
  @Nullable
  String rawSql;

  @JsonProperty("raw_code")
  @Nullable
  String rawCode;

  /**
   * Builder.Default keeps DEFAULT when the builder never receives config, so a node counts as
   * enabled with view materialization.
   */
  @Builder.Default
  DbtNodeConfig config = DbtNodeConfig.DEFAULT;

  public @Nullable String getRawData() {
    // raw_sql wins when both are set; null only when neither is present.
    return rawSql != null ? rawSql : rawCode;
  }

  public @NotNull List<DbtUniqueId> getNodes() {
    return dependsOn != null ?
        dependsOn.getNodes() :
        Collections.emptyList();
  }
}

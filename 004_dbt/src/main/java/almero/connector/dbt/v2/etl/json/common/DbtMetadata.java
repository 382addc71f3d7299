package almero.connector.dbt.v2.etl.json.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * Immutable and built by Jackson through the Lombok builder. A property missing from the JSON
 * leaves its field null, which is why DbtManifest.getVersion can return null.
 */
@Value
@Jacksonized
@Builder
public class DbtMetadata {

  /** The version of the dbt-artifacts manifest. */
  @JsonProperty("dbt_schema_version")
  private final String dbtSchemaVersion;

  /** The version of dbt that generated the manifest. */
  @JsonProperty("dbt_version")
  private final String dbtVersion;

  /** The date and time that the manifest was generated. */
  @JsonProperty("generated_at")
  private final Instant generatedAt;

  /** The adapter type of the project. */
  @JsonProperty("adapter_type")
  private final String adapterType;

  /** Identifier of the dbt invocation that produced the manifest. */
  @JsonProperty("invocation_id")
  private final String invocationId;
}

/*
 * Immutable description of an external table's storage, read by Jackson from snake_case keys;
 * every field is an optional string and may be null.
 */
package almero.connector.dbt.v2.etl.json.manifest;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jetbrains.annotations.Nullable;

@Jacksonized
@Value
@Builder
public class DbtExternalTable {
  @Nullable String location;

  @JsonProperty("file_format")
  @Nullable
  String fileFormat;

  @JsonProperty("row_format")
  @Nullable
  String rowFormat;

  @JsonProperty("tbl_properties")
  @Nullable
  String tblProperties;
}

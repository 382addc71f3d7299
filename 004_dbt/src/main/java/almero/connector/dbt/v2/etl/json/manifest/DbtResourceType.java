/*
 * Lower-case dbt resource kinds, matched by Jackson against manifest strings by constant name.
 */
package almero.connector.dbt.v2.etl.json.manifest;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum DbtResourceType {
  /**
   * Fallback for unmatched strings, when Jackson's default-enum-value feature is enabled.
   */
  @JsonEnumDefaultValue
  unknown,
  analysis,
  docs,
  exposure,
  macro,
  model,
  operation,
  rpc,
  seed,
  snapshot,
  source,
  test;
}

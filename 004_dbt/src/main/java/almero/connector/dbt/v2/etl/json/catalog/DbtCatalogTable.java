/*
 * Jackson model of one table entry in catalog.json. It holds an optional unique id, the table
 * metadata (of which only the owner is read) and the columns keyed by column name.
 */
package almero.connector.dbt.v2.etl.json.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import almero.connector.dbt.v1.etl.json.catalog.DbtColumnMetadata;
import almero.connector.dbt.v1.etl.json.catalog.DbtTableMetadata;
import almero.connector.dbt.v2.etl.json.common.DbtUniqueId;

/**
 * A model of table found in the catalog.json.
 */
public class DbtCatalogTable {

  /**
   * Read from the unique_id key; stays null when the entry has none.
   */
  @JsonProperty("unique_id")
  @Nullable
  private DbtUniqueId uniqueId;

  /**
   * Null when the entry has no metadata key, so reading the owner needs a null check first.
   */
  private DbtTableMetadata metadata;

  /**
   * The key of this map is the column name
   */
  private Map<String, DbtColumnMetadata> columns = Collections.emptyMap();

  @Nullable
  public DbtUniqueId getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(@Nullable DbtUniqueId uniqueId) {
    this.uniqueId = uniqueId;
  }

  public DbtTableMetadata getMetadata() {
    return metadata;
  }

  public void setMetadata(DbtTableMetadata metadata) {
    this.metadata = metadata;
  }

  /**
   * Empty by default, so a table entry without a columns key yields no columns.
   */
  public Map<String, DbtColumnMetadata> getColumns() {
    return columns;
  }

  public void setColumns(Map<String, DbtColumnMetadata> columns) {
    this.columns = columns;
  }
}

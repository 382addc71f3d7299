/*
 * Parsed catalog.json: its metadata and two tables maps, one for nodes and one for sources, each
 * keyed by dbt unique id.
 */
package almero.connector.dbt.v2.etl.json.catalog;

import java.util.Collections;
import java.util.Map;

import almero.connector.dbt.v2.etl.json.common.DbtMetadata;
import almero.connector.dbt.v2.etl.json.common.DbtUniqueId;

public class DbtCatalog {

  private DbtMetadata metadata;

  /**
   * Starts empty, so a catalog without a nodes key yields no tables instead of null.
   */
  private Map<DbtUniqueId, DbtCatalogTable> nodes = Collections.emptyMap();

  /**
   * Same empty default when the sources key is missing.
   */
  private Map<DbtUniqueId, DbtCatalogTable> sources = Collections.emptyMap();

  public DbtMetadata getMetadata() {
    return metadata;
  }

  public void setMetadata(DbtMetadata metadata) {
    this.metadata = metadata;
  }

  public Map<DbtUniqueId, DbtCatalogTable> getNodes() {
    return nodes;
  }

  public void setNodes(Map<DbtUniqueId, DbtCatalogTable> nodes) {
    this.nodes = nodes;
  }

  public Map<DbtUniqueId, DbtCatalogTable> getSources() {
    return sources;
  }

  public void setSources(Map<DbtUniqueId, DbtCatalogTable> sources) {
    this.sources = sources;
  }
}

/*
 * Turns one dbt manifest node of type model, seed or snapshot into a DataProcess item. The targets
 * hold the node's own table, and the sources hold the tables of the nodes listed in its
 * depends_on. Those nodes are looked up in the nodes map under the reference strings. Every table
 * reference is a database/schema/table triple, where the table part is the alias or else the name.
 * For a Snowflake adapter, each part is upper-cased. Any other outcome returns null, so callers
 * must drop null results.
 */
package almero.connector.dbt.v2.cloud.extraction;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

import almero.connector.Item;
import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.referential.DbtCloudNodeIdentifier;
import almero.connector.dbt.v2.cloud.DbtCloudMetadata;
import almero.connector.dbt.v2.cloud.extraction.model.artifacts.Node;
import almero.connector.process.DataProcess;
import almero.connector.property.PropertiesBuilder;

public class DbtManifestConverter {

  private static final SimpleLogger log = SimpleLogger.of(DbtManifestConverter.class);

  /**
   * Returns null for a null node, for other resource types, and for nodes that end up without a
   * source or a target.
   */
  public Item convertNode(
      Node node,
      Map<String, Node> nodes,
      String adapterType,
      DataSourceIdentifier dsId) {
    // The type match ignores case, so "Model" or "SEED" are accepted too.
    if (node != null
        && (node.getResourceType().equalsIgnoreCase("model")
            || node.getResourceType().equalsIgnoreCase("seed")
            || node.getResourceType().equalsIgnoreCase("snapshot"))) {
      final var identifier =
          DbtCloudNodeIdentifier.of(
              node.getResourceType(), node.getPackageName(), node.getName());

      // The same normalizer is applied to the target and to every source, so their identifiers
      // match the way the adapter stores them.
      var identifierNormalizer = identifierNormalizer(adapterType);
      // SQL_DIALECT is a one-element array holding the lowercased adapter type, or a null element
      // when adapterType is null. ALIAS falls back to the node name.
      PropertiesBuilder properties =
          PropertiesBuilder.create()
              .put(DbtCloudMetadata.TYPE, node.getResourceType())
              .put(DbtCloudMetadata.PACKAGE, node.getPackageName())
              .put(DbtCloudMetadata.CREATED_AT, convertInstantDate(node.getCreatedAt()))
              .put(DbtCloudMetadata.SQL_FILE_PATH, node.getOriginalFilePath())
              .put(DbtCloudMetadata.UNIQUE_ID, node.getUniqueId())
              .put(DbtCloudMetadata.ALIAS, node.getAlias() != null ? node.getAlias() : node.getName())
              .put(
                  DbtCloudMetadata.SQL_DIALECT,
                  new String[] {adapterType != null ? adapterType.toLowerCase(Locale.ROOT) : null})
              .put(DbtCloudMetadata.SQL_QUERY, node.getCompiledCode());

      // depends_on contains the nodes and the macros depended upon by the node (explicit
      // dependencies).
      List<ItemReference> targetItemReferences = new ArrayList<>();
      // The target needs database, schema and name, or it is left out. The table part uses the
      // node alias, else its name.
      if (node.getDatabase() != null && node.getSchema() != null && node.getName() != null) {
        targetItemReferences.add(
            ItemReference.of(
                ItemIdentifier.of(
                    IdentificationProperty.of(
                        "database", identifierNormalizer.apply(node.getDatabase())),
                    IdentificationProperty.of(
                        "schema", identifierNormalizer.apply(node.getSchema())),
                    IdentificationProperty.of("table", identifierNormalizer.apply(node.getAlias() != null ? node.getAlias() : node.getName())))));
      }

      // Only depends_on.nodes feeds the sources; macro dependencies are not used.
      List<ItemReference> sourceItemReferences = new ArrayList<>();
      if (node.getDependsOn() != null) {
        for (String reference : node.getDependsOn().getNodes()) {
          // A reference missing from the map is logged and skipped. A reference found without
          // database, schema or name is skipped with no log.
          var refNode = nodes.get(reference);
          if (refNode != null) {
            if (refNode.getDatabase() != null
                && refNode.getSchema() != null
                && refNode.getName() != null) {
              sourceItemReferences.add(
                  ItemReference.of(
                      ItemIdentifier.of(
                          IdentificationProperty.of(
                              "database", identifierNormalizer.apply(refNode.getDatabase())),
                          IdentificationProperty.of(
                              "schema", identifierNormalizer.apply(refNode.getSchema())),
                          IdentificationProperty.of(
                              "table", identifierNormalizer.apply(refNode.getAlias() != null ? refNode.getAlias() : refNode.getName())))));
            }
          } else {
            log.entry("dbt_cloud_manifest_node_not_found")
                .with("node", reference)
                .with("type", node.getResourceType())
                .with("package", node.getPackageName())
                .warn();
          }
        }
      }

      // Both lists must be non-empty. For example, a seed with no resolvable dependencies has no
      // sources, so it is logged at info and returns null.
      if (sourceItemReferences.isEmpty() || targetItemReferences.isEmpty()) {
        log.entry("dbt_cloud_filter_node_with_no_inputs")
            .with("identifier", node.getUniqueId())
            .with("type", node.getResourceType())
            .with("package", node.getPackageName())
            .with("source_item_references", sourceItemReferences)
            .with("target_item_references", targetItemReferences)
            .info();

        return null;
      }

      // The id is built from resource type, package and name. The display name is the unique id,
      // and the description stays null.
      return DataProcess.builder()
          .id(identifier)
          .dataSourceIdentifier(dsId)
          .name(node.getUniqueId())
          .description(null)
          .properties(properties.build())
          .sources(sourceItemReferences)
          .targets(targetItemReferences)
          .build();
    }

    // A null node or a type such as test gets here and is dropped with no log.
    return null;
  }

  /**
   * Normalize database parameters of an item, using the manifest's adapter type.
   */
  private static UnaryOperator<String> identifierNormalizer(final String adapterType) {
    // For example, with adapter "SNOWFLAKE", "analytics" becomes "ANALYTICS". Other adapters and a
    // null adapterType leave identifiers unchanged.
    if ("snowflake".equalsIgnoreCase(adapterType)) {
      return id -> id.toUpperCase(Locale.ROOT);
    }
    return UnaryOperator.identity();
  }

  /**
   * Reads createdAt as epoch seconds and drops any fraction, so "12.75" gives 12 seconds after the
   * epoch. Text that is not a number throws NumberFormatException.
   */
  private Instant convertInstantDate(String createdAt) {
    final int decimalPointIndex = createdAt.indexOf('.');
    if (decimalPointIndex == -1) {
      // With no decimal point, the whole string is parsed as whole seconds, so "12" gives 12
      // seconds.
      return Instant.ofEpochSecond(Long.parseLong(createdAt));
    }
    return Instant.ofEpochSecond(Long.parseLong(createdAt.substring(0, decimalPointIndex)));
  }
}

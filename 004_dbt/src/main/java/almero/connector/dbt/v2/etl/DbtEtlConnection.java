/*
 * Turns dbt project artifacts into lineage items for a synchronization run and exposes a single
 * dbt ETL data source. synchronize loads the profile map and the project item handles from the
 * client, then extractProcess turns each handle into at most one DataProcess. The process's target
 * is the node itself and its sources are the node's eligible dependencies, resolved through the
 * manifest. Each reference is mapped to a warehouse table identifier chosen by the profile
 * output's type. A failure on one item drops only that item, while a failure of the whole run
 * yields an empty stream.
 */
package almero.connector.dbt.v2.etl;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.common.QueryReference;
import almero.connector.common.SqlDialect;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.referential.BigqueryDataSourceIdentifier;
import almero.connector.commons.referential.BigqueryDatasetIdentifier;
import almero.connector.commons.referential.DbtEtlDataSourceIdentifier;
import almero.connector.commons.referential.DbtEtlJobIdentifier;
import almero.connector.commons.referential.OracleDataSourceIdentifier;
import almero.connector.commons.referential.OracleTableIdentifier;
import almero.connector.commons.referential.PostgresqlDataSourceIdentifier;
import almero.connector.commons.referential.PostgresqlTableIdentifier;
import almero.connector.commons.referential.RedshiftDataSourceIdentifier;
import almero.connector.commons.referential.RedshiftTableIdentifier;
import almero.connector.commons.referential.SnowflakeDataSourceIdentifier;
import almero.connector.commons.referential.SnowflakeTableIdentifier;
import almero.connector.commons.referential.SqlserverDataSourceIdentifier;
import almero.connector.commons.referential.SqlserverTableIdentifier;
import almero.connector.commons.util.StringUtil;
import almero.connector.datasource.DataSource;
import almero.connector.dbt.v2.etl.client.DbtClient;
import almero.connector.dbt.v2.etl.client.ItemHandle;
import almero.connector.dbt.v2.etl.json.catalog.DbtCatalog;
import almero.connector.dbt.v2.etl.json.catalog.DbtCatalogTable;
import almero.connector.dbt.v2.etl.json.common.DbtUniqueId;
import almero.connector.dbt.v2.etl.json.manifest.DbtManifest;
import almero.connector.dbt.v2.etl.json.manifest.DbtNodeConfig;
import almero.connector.dbt.v2.etl.json.manifest.DbtNodeDefinition;
import almero.connector.dbt.v2.etl.json.manifest.DbtResourceType;
import almero.connector.dbt.v2.etl.json.manifest.ResourceRef;
import almero.connector.dbt.v2.etl.json.profile.BigQueryOutput;
import almero.connector.dbt.v2.etl.json.profile.DbtOutput;
import almero.connector.dbt.v2.etl.json.profile.DbtProfileMap;
import almero.connector.dbt.v2.etl.json.profile.JdbcOutput;
import almero.connector.dbt.v2.etl.json.profile.SnowflakeOutput;
import almero.connector.dbt.v1.etl.json.project.DbtProject;
import almero.connector.process.DataProcess;
import almero.connector.property.PropertiesBuilder;
import almero.connector.property.PropertyDefinition;
import almero.connector.synchronize.SynchronizeConnection;

/**
 * The configuration and client are fixed at construction and shared by every call; close() closes
 * the client, so it should not be used elsewhere after this connection is closed.
 */
public class DbtEtlConnection implements SynchronizeConnection {
    private final static SimpleLogger log = SimpleLogger.of(DbtEtlConnection.class);
    public static final String DBT_ETL_DATA_SOURCE_NAME = "DBT ETL";

    @NotNull private final DbtConfiguration config;
    @NotNull private final DbtClient client;
    @NotNull private final String connectionName;

    public DbtEtlConnection(@NotNull final DbtConfiguration config, @NotNull final DbtClient client, @NotNull final String connectionName) {
        this.config = config;
        this.client = client;
        this.connectionName = connectionName;
    }

    @Override
    public List<DataSource> getDataSources() {
        // Always exactly one data source, which is also the data source identifier attached to
        // every produced process.
        return List.of(
            DataSource.builder()
                .name(DBT_ETL_DATA_SOURCE_NAME)
                .identifier(DbtEtlDataSourceIdentifier.of())
                .build()
        );
    }

    @Override
    public Set<PropertyDefinition> getProperties() {
        return DbtMetadata.getAllMetadata();
    }

    @Override
    public void close() {
        // An Exception from the client is logged rather than rethrown, so close does not fail the
        // caller on a client error.
        try {
            client.close(); } catch (Exception e) {
            log.entry("dbt_client_close_failure").error(e);
        }
    }

    @Override
    public Stream<@NotNull Item> synchronize() {
        // One tracing context keyed by the connection code is passed to every log entry of this
        // run.
        final TracingContext ctx = TracingContext.synchronize(config.getConnectionCode());
        log.entry("dbt_inventory_start").context(ctx).info();
        final var startTime = Instant.now();
        try {
            // The profile map is loaded once and reused for every project item, rather than
            // reloaded per handle.
            final var profileMap = client.getProfileMap(ctx);
            // Items are collected eagerly so that all extraction work runs inside this try block
            // and the count can be logged; a lazy stream would fail later, outside the catch.
            final var items = client.getProjects(ctx).stream()
                .flatMap(itemHandle -> extractProcess(ctx, profileMap, itemHandle))
                .collect(Collectors.toList());
            log.entry("dbt_synchronization_done").context(ctx).startTime(startTime)
                .with("item_count", items.size())
                .info();
            return items.stream();
        } catch (final Throwable e) {
            log.entry("dbt_inventory_failure").context(ctx).startTime(startTime).error(e);
            return Stream.empty();
        }
    }

    @NotNull
    private Stream<Item> extractProcess(final TracingContext ctx, final DbtProfileMap profileMap, final ItemHandle itemHandle) {
        try {
            log.entry("dbt_extract_process_start").context(ctx)
                .with("item_ref", itemHandle)
                .info();

            final DbtProject dbtProject = itemHandle.getProject().getDbtProject();
            final DbtManifest manifest = itemHandle.getProject().getManifest();
            final DbtCatalog catalog = itemHandle.getProject().getCatalog();
            final DbtProfileMap profiles = itemHandle.getProject().getProfiles();

            log.entry("dbt_connector_project_info").context(ctx)
                .with("dbt_version", manifest.getVersion())
                .with("id", itemHandle.getUniqueId())
                .with("project", dbtProject)
                .info();

            final Instant generationTime = manifest.getMetadata().getGeneratedAt();
            final DbtNodeDefinition manifestEntry = manifest.getNodes().get(itemHandle.getUniqueId());
            // The catalog is optional. catalogEntry is null when there is no catalog or the node
            // is absent from it, which leaves the owner property null and prevents a query from
            // being attached.
            final DbtCatalogTable catalogEntry = (catalog != null) ? catalog.getNodes().get(itemHandle.getUniqueId()) : null;

            // A handle whose unique id is not in the manifest nodes yields no item, but the other
            // handles still proceed.
            if (manifestEntry == null) {
                log.entry("dbt_item_not_found_in_manifest").context(ctx)
                    .with("project_path", itemHandle.getProject().getPath())
                    .with("id", itemHandle.getUniqueId())
                    .error();
                return Stream.empty();
            }

            // The output may be null. toItemReference then returns null for every reference, so
            // sources and targets end up empty and no query is attached.
            final DbtOutput output = client.getProfileOutput(ctx, dbtProject, profileMap, profiles);

            // The materialization type is read from the node config and stays null when the node
            // has no config.
            final PropertiesBuilder properties = PropertiesBuilder.create()
                .put(DbtMetadata.DBT_PROJECT_MD, dbtProject.getName())
                .put(DbtMetadata.DBT_DOC_GENERATION_TIME_MD, generationTime)
                .put(DbtMetadata.DBT_OWNER_MD, catalogEntry != null ? catalogEntry.getMetadata().getOwner() : null)
                .put(DbtMetadata.DBT_DATABASE_MD, manifestEntry.getDatabase())
                .put(DbtMetadata.DBT_SCHEMA_MD, manifestEntry.getSchema())
                .put(DbtMetadata.DBT_TYPE_MD, Optional.ofNullable(manifestEntry.getConfig()).map(DbtNodeConfig::getMaterialized).orElse(null))
                ;

            final var uniqueId = itemHandle.getUniqueId();
            // The identifier combines the project name with the node's unique id string, so the
            // same id in two projects gives two distinct items.
            final ItemIdentifier itemId = DbtEtlJobIdentifier.of(itemHandle.getProject().getDbtProject().getName(), uniqueId.toString());
            // The outputs list holds only the manifest entry itself; peek is there only to log it
            // at debug level.
            final List<ResourceRef> outDatasetRefs = Stream.of(manifestEntry)
                .peek(node -> {
                    log.entry("dbt_connector_resource_ref_out").context(ctx)
                        .with("node", node.getUniqueId())
                        .with("resource_ref", node.resourceRef())
                        .debug();
                })
                .collect(Collectors.toList());

            // Inputs are the node's dependency ids that the client deems eligible, each resolved
            // in the manifest. Ids that cannot be resolved are dropped.
            final List<ResourceRef> inDatasetRefs = manifestEntry.getNodes().stream()
                .filter(node -> client.isEligible(ctx, node))
                .map(node -> getResourceRef(ctx, node, manifest))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

            // distinct relies on ItemReference equality, so when two dependencies resolve to the
            // same table they collapse into a single source.
            final List<ItemReference> outItemReferences = outDatasetRefs.stream()
                .map(elt -> toItemReference(ctx, elt, output))
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
            final List<ItemReference> inItemReferences = inDatasetRefs.stream()
                .map(elt -> toItemReference(ctx, elt, output))
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

            log.entry("dbt_synchronized_item").context(ctx)
                .with("unique_id", uniqueId)
                .with("inputs", inItemReferences)
                .with("outputs", outItemReferences)
                .info();

            final DataProcess.Builder builder = DataProcess.builder()
                .id(itemId)
                .name(uniqueId.toString())
                .description(processDescription(manifestEntry))
                .properties(properties.build())
                .sources(inItemReferences)
                .dataSourceIdentifier(DbtEtlDataSourceIdentifier.of())
                .targets(outItemReferences);

            // A query is attached only when the catalog entry, the compiled SQL and the output all
            // exist. Its SQL dialect comes from the output type name.
            if (catalogEntry !=  null && manifestEntry.getCompiledSql() != null && output != null) {
                builder.queries(new QueryReference[]{QueryReference.of(manifestEntry.getCompiledSql(), SqlDialect.fromName(output.getType()))});
            }

            final DataProcess process = builder.build();
            return Stream.of(process);
        } catch (Exception e) {
            log.entry("dbt_extract_process_failure").context(ctx).with("item", itemHandle).error(e);
            return Stream.empty();
        }
    }

    @Nullable
    private ResourceRef getResourceRef(final TracingContext ctx, final DbtUniqueId node, final DbtManifest manifest) {
        final Map<DbtUniqueId, ? extends ResourceRef> container = node.getType() == DbtResourceType.source ? manifest.getSources() : manifest.getNodes();
        final ResourceRef resourceRef = container.get(node);

        if (resourceRef != null) {
            log.entry("dbt_connector_resource_ref_in").context(ctx)
                .with("node", node)
                .with("resource_ref", resourceRef.resourceRef())
                .debug();
        } else {
            log.entry("dbt_connector_resource_ref_in_not_found").with("node", node).warn();
        }

        return resourceRef;
    }

    @Nullable
    private ItemReference toItemReference(final TracingContext ctx, final ResourceRef resourceRef, final DbtOutput target) {
        if (resourceRef == null) {
            log.entry("dbt_extract_dataset_reference_datasetref_invalid").context(ctx).with("target", target).error();
            return null;
        }
        if (target == null) {
            log.entry("dbt_intern_reference_target_invalid")
                .context(ctx)
                .with("resource_ref", resourceRef.resourceRef())
                .error();
            return null;
        }
        final String type = target.getType();
        switch (type != null ? type : "") {
            case "postgres":
            case "redshift":
            case "sqlserver":
            case "oracle": return jdbcReference(ctx, resourceRef, target);

            case "snowflake": return snowflakeReference(ctx, resourceRef, target);
            case "bigquery": return bigqueryReference(ctx, resourceRef, target);

            default:
                log.entry("dbt_extract_dataset_reference_failed_unsupported_output_type").context(ctx).with("type", type).warn();
                return null;
        }
    }

    /**
     * Generate Reference for sql databases : Postgres, Redshift, Sqlserver, Oracle
     */
    @Nullable
    private ItemReference jdbcReference(@NotNull final TracingContext ctx, @NotNull final ResourceRef resourceRef, @NotNull final DbtOutput target) {
        final String type = target.getType();
        // The cast relies on toItemReference routing only the four JDBC types here. A
        // ClassCastException would propagate to extractProcess and drop the whole item.
        final JdbcOutput jdbcTarget = (JdbcOutput) target;

        // The schema comes from the resource ref and falls back to the output's schema. The table
        // name is the alias, falling back to the name. For example, alias "orders_v2" with name
        // "orders" gives "orders_v2", and a missing alias gives "orders".
        final String schema = StringUtil.defaultGet(resourceRef.getSchema(), jdbcTarget::getSchema);
        String tableName = StringUtil.defaultGet(resourceRef.getAlias(), resourceRef::getName);

        // A missing schema or table name makes the reference null, and the caller's nonNull filter
        // removes it from sources or targets.
        if (StringUtil.isEmpty(schema) || StringUtil.isEmpty(tableName)) {
            log.entry("dbt_extract_dataset_reference_jdbc_failed").context(ctx)
                .with("type", type)
                .with("schema", schema)
                .with("name", resourceRef::getName)
                .with("alias", resourceRef::getAlias)
                .with("table_name", tableName)
                .warn();
            return null;
        }

        // Host and port always come from the profile output, never from the resource ref, while
        // the database prefers the ref and falls back to the output's dbname.
        final String host = jdbcTarget.getHost();
        final String port = jdbcTarget.getPort();
        final String database = StringUtil.defaultGet(resourceRef.getDatabase(), jdbcTarget::getDbname);

        log.entry("dbt_extract_dataset_jdbc_reference").context(ctx)
            .with("type", type)
            .with("database", database)
            .with("schema", schema)
            .with("name", resourceRef::getName)
            .with("alias", resourceRef::getAlias)
            .with("table_name", tableName)
            .with("host", host)
            .with("port", port)
            .debug();

        switch (type) {
            // Each engine pairs a data source identifier built from host and port with a table
            // identifier of database, schema and table name.
            case "postgres": return PostgresqlDataSourceIdentifier.of(host, port).toItemReference(PostgresqlTableIdentifier.of(database, schema, tableName));
            case "redshift": return RedshiftDataSourceIdentifier.of(host, port).toItemReference(RedshiftTableIdentifier.of(database, schema, tableName));
            case "sqlserver": return SqlserverDataSourceIdentifier.of(host, port).toItemReference(SqlserverTableIdentifier.of(database, schema, tableName));
            case "oracle": return OracleDataSourceIdentifier.of(host, port).toItemReference(OracleTableIdentifier.of(database, schema, tableName));
            default:
                log.entry("dbt_extract_dataset_reference_jdbc_unsupported_type").context(ctx).with("type", type).warn();
                return null;
        }
    }

    /**
     * table name : alias from resource ref, otherwise name from resource ref, in uppercase.
     * schema : use resource ref or use schema from output
     * database : use resource ref or use db from output
     * host : account from output
     */
    @Nullable
    private ItemReference snowflakeReference(@NotNull final TracingContext ctx, final ResourceRef resourceRef, @NotNull final DbtOutput target) {
        final String type = target.getType();
        final SnowflakeOutput snowflakeTarget = (SnowflakeOutput) target;

        final String schema = StringUtil.defaultGet(resourceRef.getSchema(), snowflakeTarget::getSchema);
        // Locale.ROOT keeps the uppercasing independent of the JVM default locale; for example,
        // "orders" becomes "ORDERS". The schema and database are left in their original case. A
        // null name would throw here and drop the item.
        final String name = resourceRef.getName().toUpperCase(Locale.ROOT);
        final String alias = resourceRef.getAlias() != null ? resourceRef.getAlias().toUpperCase(Locale.ROOT) : null;
        final String tableName = StringUtil.defaultTo(alias, name);
        if (StringUtil.isEmpty(schema) || StringUtil.isEmpty(tableName)) {
            log.entry("dbt_extract_dataset_reference_snowflake_failed").context(ctx)
                .with("type", type)
                .with("schema", schema)
                .with("name", name)
                .with("alias", alias)
                .with("table_name", tableName)
                .warn();
            return null;
        }

        // The Snowflake data source is identified by the account alone; host and port play no
        // part.
        final String accountId = snowflakeTarget.getAccount();
        final String database = StringUtil.defaultGet(resourceRef.getDatabase(), snowflakeTarget::getDatabase);

        log.entry("dbt_extract_dataset_reference_snowflake_success").context(ctx)
            .with("type", type)
            .with("database", database)
            .with("schema", schema)
            .with("name", name)
            .with("alias", alias)
            .with("table_name", tableName)
            .debug();

        return SnowflakeDataSourceIdentifier.of(accountId).toItemReference(SnowflakeTableIdentifier.of(database, schema, tableName));
    }

    /**
     * Returns null on a missing dataset or table name, even without a Nullable annotation. The
     * dataset comes from the ref's schema and falls back to the output dataset. The project comes
     * from the ref's database and falls back to the output project.
     */
    private ItemReference bigqueryReference(@NotNull final TracingContext ctx, final ResourceRef resourceRef, @NotNull final DbtOutput target) {
        final String type = target.getType();
        final BigQueryOutput bigQueryOutput = (BigQueryOutput) target;

        final String dataset = StringUtil.defaultGet(resourceRef.getSchema(), bigQueryOutput::getDataset);
        final String tableName = StringUtil.defaultGet(resourceRef.getAlias(), resourceRef::getName);
        if (StringUtil.isEmpty(dataset) || StringUtil.isEmpty(tableName)) {
            log.entry("dbt_extract_dataset_reference_bigquery_failed").context(ctx)
                .with("type", type)
                .with("dataset", dataset)
                .with("table", tableName)
                .warn();
            return null;
        }

        final String project = StringUtil.defaultGet(resourceRef.getDatabase(), bigQueryOutput::getProject);

        log.entry("dbt_extract_dataset_reference_bigquery_success").context(ctx)
            .with("type", type)
            .with("project", project)
            .with("schema", dataset)
            .with("table_name", tableName)
            .debug();

        // The BigQuery data source identifier takes no arguments, so all BigQuery tables share one
        // data source and differ only by project, dataset and table.
        return BigqueryDataSourceIdentifier.of().toItemReference(BigqueryDatasetIdentifier.of(project, dataset, tableName));
    }

    /**
     * Builds the description from the node's documentation and raw SQL. For example, description
     * "Orders" with raw data "select 1" gives "Orders", a blank line, "# RAW SQL", a blank line,
     * then "select 1" inside a fenced code block. Empty inputs give an empty string.
     */
    private String processDescription(final DbtNodeDefinition manifestEntry) {
        final StringBuilder sb = new StringBuilder();
        // add doc if present
        final String description = manifestEntry.getDescription();
        if (StringUtil.nonEmpty(description)) {
            sb.append(description);
        }

        final String rawData = manifestEntry.getRawData();
        if (StringUtil.nonEmpty(rawData)) {
            // The blank-line separator is added only when a description precedes the SQL block, so
            // raw SQL alone starts directly with the heading.
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append("# RAW SQL\n\n```\n");
            sb.append(rawData);
            sb.append("\n```\n");
        }

        return sb.toString();
    }
}

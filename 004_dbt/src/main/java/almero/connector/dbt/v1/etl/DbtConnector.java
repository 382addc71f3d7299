/*
 * Turns each dbt project item returned by DbtClient into at most one SourceProcess, whose inputs
 * and outputs are table references resolved against a dbt profile output. doSync loads the shared
 * profile map once, runs every ItemHandle through extractProcess and collects the results eagerly.
 * extractProcess looks the node up in the manifest and in the optional catalog, then builds
 * technical metadata and a markdown description. It turns the node itself into the output and its
 * eligible upstream ids into inputs. toItemInternReference dispatches on the output type to a
 * JDBC, Snowflake or BigQuery builder, each of which hands a DbTable to the shared
 * DbReferenceFactory; failures are logged and end up as skipped items rather than thrown
 * exceptions.
 */
package almero.connector.dbt.v1.etl;

import static almero.connector.commons.db.DbEngine.BIGQUERY;
import static almero.connector.commons.db.DbEngine.ORACLE;
import static almero.connector.commons.db.DbEngine.POSTGRESQL;
import static almero.connector.commons.db.DbEngine.REDSHIFT;
import static almero.connector.commons.db.DbEngine.SNOWFLAKE;
import static almero.connector.commons.db.DbEngine.SQLSERVER;
import static almero.connector.commons.db.DbEngine.UNKNOWN;
import static almero.connector.commons.util.StringUtil.defaultGet;
import static almero.connector.commons.util.StringUtil.defaultTo;
import static almero.connector.commons.util.StringUtil.isEmpty;
import static almero.connector.commons.util.StringUtil.nonEmpty;

import java.time.Instant;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.db.DbEngine;
import almero.connector.commons.db.DbReferenceFactory;
import almero.connector.commons.db.DbTable;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.dbt.v1.etl.client.DbtClient;
import almero.connector.dbt.v1.etl.client.ItemHandle;
import almero.connector.dbt.v1.etl.json.catalog.DbtCatalog;
import almero.connector.dbt.v1.etl.json.catalog.DbtCatalogTable;
import almero.connector.dbt.v1.etl.json.common.DbtUniqueId;
import almero.connector.dbt.v1.etl.json.manifest.DbtManifest;
import almero.connector.dbt.v1.etl.json.manifest.DbtNodeConfig;
import almero.connector.dbt.v1.etl.json.manifest.DbtNodeDefinition;
import almero.connector.dbt.v1.etl.json.manifest.DbtResourceType;
import almero.connector.dbt.v1.etl.json.manifest.ResourceRef;
import almero.connector.dbt.v1.etl.json.profile.BigQueryOutput;
import almero.connector.dbt.v1.etl.json.profile.DbtOutput;
import almero.connector.dbt.v1.etl.json.profile.DbtProfileMap;
import almero.connector.dbt.v1.etl.json.profile.JdbcOutput;
import almero.connector.dbt.v1.etl.json.profile.SnowflakeOutput;
import almero.connector.dbt.v1.etl.json.project.DbtProject;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JCustomItemCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.jdk.TagValue;
import almero.connector.libs.time.TimeKeeper;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceItem;
import almero.connector.source.SourceProcess;

public class DbtConnector extends JCustomItemCollect {

    private static final SimpleLogger log = SimpleLogger.of(DbtConnector.class);
    @NotNull
    private final DbtConfiguration config;
    @NotNull
    private final DbtClient client;
    /**
     * The connector owns this factory, and close releases it right after the parent's resources.
     */
    @NotNull
    private final DbReferenceFactory dbReferenceFactory;

    public DbtConnector(@NotNull DbtConfiguration config, @NotNull DbtClient client, @NotNull DbReferenceFactory dbReferenceFactory) {
        this.config = config;
        this.client = client;
        this.dbReferenceFactory = dbReferenceFactory;
    }

    @Override
    public void close() {
        super.close();
        this.dbReferenceFactory.close();
    }

    /**
     * The profile map is loaded once and shared by every project. Items are collected into a list
     * before returning, so every project is processed even if the caller never iterates. Any
     * Throwable, including one from loading the profile map or listing projects, is logged and
     * yields an empty iterator. A failure inside a single item drops only that item.
     */
    public Iterator<SourceItem> doSync() {
        final TracingContext ctx = TracingContext.synchronize(config.getConnectionCode());
        log.entry("dbt_inventory_start").context(ctx).info();
        final Instant startTime = Instant.now();

        try {
            final DbtProfileMap profileMap = client.getProfileMap(ctx);
            final List<SourceItem> items =
                    client.getProjects(ctx)
                            .stream()
                            .flatMap(itemHandle -> extractProcess(ctx, profileMap, itemHandle))
                            .collect(Collectors.toList());

            log.entry("dbt_synchronization_done").context(ctx).startTime(startTime).with("item_count", items.size()).info();
            // The per-item debug entries are skipped entirely unless debug logging is on, so there
            // is no log call per item at other levels.
            if (log.isDebugEnabled()) {
                for (SourceItem sourceItem : items) {
                    log.entry("dbt_synchronized_source_item")
                            .context(ctx)
                            .with("source_item", sourceItem)
                            .debug();
                }
            }
            return items.iterator();
        } catch (Throwable e) {
            log.entry("dbt_inventory_failure").context(ctx).startTime(startTime).error(e);
            return Collections.emptyIterator();
        }
    }

    @NotNull
    private Stream<SourceItem> extractProcess(final TracingContext ctx, DbtProfileMap profileMap, final ItemHandle itemHandle) {
        try {
            log.entry("dbt_extract_process_start").context(ctx).with("item_ref", itemHandle).info();

            final DbtProject dbtProject = itemHandle.getProject().getDbtProject();
            final DbtManifest manifest = itemHandle.getProject().getManifest();
            final DbtCatalog catalog = itemHandle.getProject().getCatalog();
            // This profile map belongs to the project, and the shared profileMap passed in is
            // separate; both go to getProfileOutput, whose result drives the dialect tag and every
            // reference built below.
            final DbtProfileMap profiles = itemHandle.getProject().getProfiles();

            log.entry("dbt_connector_project_info")
                .context(ctx)
                .with("dbt_version", manifest.getVersion())
                .with("id", itemHandle.getUniqueId())
                .with("project", dbtProject)
                .info();

            Instant generationTime = manifest.getMetadata().getGeneratedAt();

            final DbtNodeDefinition manifestEntry = manifest.getNodes().get(itemHandle.getUniqueId());
            // The catalog is optional. Without it catalogEntry is null, which leaves the owner and
            // SQL query metadata null.
            final DbtCatalogTable catalogEntry = catalog != null ? catalog.getNodes().get(itemHandle.getUniqueId()) : null;

            if (manifestEntry == null) {
                log.entry("dbt_item_not_found_in_manifest")
                        .context(ctx)
                        .with("project_path", itemHandle.getProject().getPath())
                        .with("id", itemHandle.getUniqueId())
                        .error();
                return Stream.empty();
            }

            // output may be null or of an unlisted type. In that case the dialect is null and
            // toItemInternReference returns null for every ref, so the process has no inputs or
            // outputs.
            DbtOutput output = client.getProfileOutput(ctx, dbtProject, profileMap, profiles);
            final PropertyValueMap technicalMetadata =
                    PropertyValueMap.create()
                            .put(DbtMetadata.DBT_PROJECT_MD, dbtProject.getName())
                            .put(DbtMetadata.DBT_DOC_GENERATION_TIME_MD, generationTime)
                            .put(DbtMetadata.DBT_OWNER_MD, catalogEntry != null ? catalogEntry.getMetadata().getOwner() : null)
                            .put(DbtMetadata.DBT_DATABASE_MD, manifestEntry.getDatabase())
                            .put(DbtMetadata.DBT_SCHEMA_MD, manifestEntry.getSchema())
                            .put(DbtMetadata.DBT_TYPE_MD, Optional.ofNullable(manifestEntry.getConfig()).map(DbtNodeConfig::getMaterialized).orElse(null))
                            .put(DbtMetadata.SQL_QUERY, (catalogEntry != null ? manifestEntry.getCompiledSql() : null))
                            .put(DbtMetadata.SQL_QUERY_DIALECT, ((output != null && output.getType() != null) ? List.of(new TagValue(output.getType())) : null));

            // The output side is always exactly the node itself. The one-element stream exists
            // only to debug-log it through peek.
            List<? extends ResourceRef> outDatasetRefs = Stream.of(manifestEntry).peek(node -> log.entry("dbt_connector_resource_ref_out").context(ctx)
                .with("node", node.getUniqueId())
                .with("resource_ref", node.resourceRef()).debug()).collect(Collectors.toList());

            // Add sources to lineage
            List<? extends ResourceRef> inDatasetRefs = manifestEntry.getNodes()
                .stream()
                .filter(node -> client.isEligible(ctx, node))
                .map(node -> getResourceRef(ctx, node, manifest))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

            // distinct relies on InternItemReference equality to collapse refs that resolve to the
            // same table, for example two upstream ids whose aliases point at one table.
            List<InternItemReference> outItemReferences = outDatasetRefs.stream()
                    .map(elt -> toItemInternReference(ctx, elt, output))
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList());

            List<InternItemReference> inItemReferences = inDatasetRefs.stream()
                    .map(elt -> toItemInternReference(ctx, elt, output))
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList());

            final String nativePath = itemHandle.getNativePath();
            // The process id is the string form of the dbt unique id. updateTime is the sync time,
            // while the manifest's generation time goes only into the metadata.
            final SourceProcess process =
                    ConnectorBuilders.sourceProcess(itemHandle.getUniqueId().toString())
                            .nativePath(nativePath)
                            .itemReferenceIn(inItemReferences)
                            .itemReferenceOut(outItemReferences)
                            .markdownDescription(processDescription(manifestEntry))
                            .technicalMetadata(technicalMetadata)
                            .updateTime(TimeKeeper.now())
                            .build();

            // logFormat hands the logger a Supplier, so the list is formatted by a call to get
            // rather than here.
            log.entry("dbt_synchronized_item").context(ctx)
                    .with("nativ_path", nativePath)
                    .with("inputs", logFormat(inItemReferences))
                    .with("outputs", logFormat(outItemReferences))
                    .info();

            return Stream.of(process);
        } catch (Exception e) {
            log.entry("dbt_extract_process_failure").context(ctx)
                    .with("item", itemHandle)
                    .error(e);
        }
        return Stream.empty();
    }

    @Nullable
    private ResourceRef getResourceRef(TracingContext ctx, DbtUniqueId node, DbtManifest manifest) {
        final Map<DbtUniqueId, ? extends ResourceRef> container = node.getType() == DbtResourceType.source ? manifest.getSources() : manifest.getNodes();
        ResourceRef resourceRef = container.get(node);
        if (resourceRef != null) {
            log.entry("dbt_connector_resource_ref_in").context(ctx).with("node", node).with("resource_ref", resourceRef.resourceRef()).debug();
        } else {
            log.entry("dbt_connector_resource_ref_in_not_found").with("node", node).warn();
        }
        return resourceRef;
    }

    /**
     * Each entry is the snapshot path followed by the connection code when one is present. For
     * example, path a/b with code pg becomes a/b@<<pg>>, and without a code it stays a/b.
     */
    private Supplier<Object> logFormat(List<InternItemReference> list) {
        return () -> list
                .stream()
                .map(path -> path.snapshotPath().value() + path.connectionCode().map(DbtConnector::formatConnectionCode).getOrElse(() -> ""))
                .collect(Collectors.toList());
    }

    @Nullable
    private InternItemReference toItemInternReference(TracingContext ctx, ResourceRef resourceRef, DbtOutput target) {
        if (resourceRef == null) {
            log.entry("dbt_extract_dataset_reference_datasetref_invalid").context(ctx).with("target", target).error();
            return null;
        }
        if (target == null) {
            log.entry("dbt_intern_reference_target_invalid").context(ctx).with("resource_ref", resourceRef.resourceRef()).error();
            return null;
        }

        String type = target.getType();
        switch (type != null ? type : "") {
            case "postgres":
            case "redshift":
            case "sqlserver":
            case "oracle":
                return jdbcReference(ctx, resourceRef, target);
            case "snowflake":
                return snowflakeReference(ctx, resourceRef, target);
            case "bigquery":
                return bigqueryReference(ctx, resourceRef, target);
        }
        log.entry("dbt_extract_dataset_reference_failed_unsupported_output_type").context(ctx).with("type", type).warn();
        return null;
    }

    @Nullable
    private InternItemReference jdbcReference(@NotNull TracingContext ctx, @NotNull ResourceRef resourceRef, @NotNull DbtOutput target) {
        final String type = target.getType();
        final DbEngine dbEngine = toDbEngine(type);
        // The cast assumes the output's class matches its type string. A mismatch throws
        // ClassCastException, which extractProcess catches, dropping the item.
        final JdbcOutput jdbcTarget = (JdbcOutput) target;

        final String schema = defaultGet(resourceRef.getSchema(), jdbcTarget::getSchema);
        String tableName = defaultGet(resourceRef.getAlias(), resourceRef::getName);

        if (isEmpty(schema) || isEmpty(tableName)) {
            log.entry("dbt_extract_dataset_reference_jdbc_failed")
                    .context(ctx)
                    .with("type", type)
                    .with("as_db_engine", dbEngine.name())
                    .with("schema", schema)
                    .with("name", resourceRef::getName)
                    .with("alias", resourceRef::getAlias)
                    .with("table_name", tableName)
                    .warn();
            return null;
        }
        final String host = jdbcTarget.getHost();
        final String port = jdbcTarget.getPort();
        final String database = defaultGet(resourceRef.getDatabase(), jdbcTarget::getDbname);
        log.entry("dbt_extract_dataset_jdbc_reference")
                .context(ctx)
                .with("type", type)
                .with("database", database)
                .with("schema", schema)
                .with("name", resourceRef::getName)
                .with("alias", resourceRef::getAlias)
                .with("table_name", tableName)
                .with("host", host)
                .with("port", port)
                .debug();

        return dbReferenceFactory.itemReference(
                DbTable.builder(dbEngine)
                        .host(host)
                        .port(isEmpty(port) ? dbEngine.defaultPort() : Integer.parseInt(port))
                        .database(database)
                        .schema(schema)
                        .table(tableName)
                        .build(),
                config.isMultiCatalog());
    }

    @Nullable
    private InternItemReference snowflakeReference(@NotNull TracingContext ctx, ResourceRef resourceRef, @NotNull DbtOutput target) {
        final String type = target.getType();
        final SnowflakeOutput snowflakeTarget = (SnowflakeOutput) target;
        final String schema = defaultGet(resourceRef.getSchema(), snowflakeTarget::getSchema);
        // getName is dereferenced directly, so this path expects every ref to carry a name.
        final String name = resourceRef.getName().toUpperCase(Locale.ROOT);
        final String alias = resourceRef.getAlias() != null ? resourceRef.getAlias().toUpperCase(Locale.ROOT) : null;
        final String tableName = defaultTo(alias, name);
        if (isEmpty(schema) || isEmpty(tableName)) {
            log.entry("dbt_extract_dataset_reference_snowflake_failed")
                    .context(ctx)
                    .with("type", type)
                    .with("schema", schema)
                    .with("name", name)
                    .with("alias", alias)
                    .with("table_name", tableName)
                    .warn();
            return null;
        }
        final String accountId = snowflakeTarget.getAccount();
        final String database = defaultGet(resourceRef.getDatabase(), snowflakeTarget::getDatabase);
        log.entry("dbt_extract_dataset_reference_snowflake_success")
                .context(ctx)
                .with("type", type)
                .with("database", database)
                .with("schema", schema)
                .with("name", name)
                .with("alias", alias)
                .with("table_name", tableName)
                .debug();
        return dbReferenceFactory.itemReference(
                DbTable.builder(SNOWFLAKE).host(accountId).database(database).schema(schema).table(tableName).build(),
                config.isMultiCatalog());
    }


    /**
     * The dbt schema maps to the BigQuery dataset and the database to the project, each falling
     * back to the profile output. The project goes into the database slot, no host or port is set,
     * and names keep their case.
     */
    private InternItemReference bigqueryReference(@NotNull TracingContext ctx, ResourceRef resourceRef, @NotNull DbtOutput target) {
        final String type = target.getType();
        final BigQueryOutput bigQueryOutput = (BigQueryOutput) target;
        final String dataset = defaultGet(resourceRef.getSchema(), bigQueryOutput::getDataset);
        String tableName = defaultGet(resourceRef.getAlias(), resourceRef::getName);
        if (isEmpty(dataset) || isEmpty(tableName)) {
            log.entry("dbt_extract_dataset_reference_bigquery_failed")
                    .context(ctx)
                    .with("type", type)
                    .with("dataset", dataset)
                    .with("table", tableName)
                    .warn();
            return null;
        }
        final String project = defaultGet(resourceRef.getDatabase(), bigQueryOutput::getProject);
        log.entry("dbt_extract_dataset_reference_bigquery_success")
                .context(ctx)
                .with("type", type)
                .with("project", project)
                .with("schema", dataset)
                .with("table_name", tableName)
                .debug();
        return dbReferenceFactory.itemReference(
                DbTable.builder(BIGQUERY).database(project).schema(dataset).table(tableName).build(),
                config.isMultiCatalog());
    }

    /**
     * This is called only from jdbcReference, so in practice it sees just the four JDBC type
     * strings. UNKNOWN is the result for anything else.
     */
    private DbEngine toDbEngine(String type) {
        switch (type) {
            case "postgres":
                return POSTGRESQL;
            case "redshift":
                return REDSHIFT;
            case "sqlserver":
                return SQLSERVER;
            case "oracle":
                return ORACLE;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Joins the description and the raw SQL with a blank line and fences the SQL in a markdown
     * code block. For example, description Orders and raw SQL select 1 give "Orders\n\n# RAW
     * SQL\n\n```\nselect 1\n```\n". When both are empty the result is the empty string.
     */
    private String processDescription(DbtNodeDefinition manifestEntry) {
        StringBuilder sb = new StringBuilder();
        String description = manifestEntry.getDescription();
        if (nonEmpty(description)) sb.append(description);
        String rawData = manifestEntry.getRawData();
        if (nonEmpty(rawData)) {
            if (sb.length() > 0) sb.append("\n\n");
            sb.append("# RAW SQL\n\n```\n");
            sb.append(rawData);
            sb.append("\n```\n");
        }
        return sb.toString();
    }

    /**
     * Wraps the code in @<< and >> markers for log output only.
     */
    private static String formatConnectionCode(String connectionCode) {
        return "@<<" + connectionCode + ">>";
    }
}

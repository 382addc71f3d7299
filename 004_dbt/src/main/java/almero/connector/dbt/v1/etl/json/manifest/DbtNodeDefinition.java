/*
 * Jackson model of one manifest node that maps the snake_case keys resource_type, unique_id,
 * depends_on, compiled_sql, raw_sql and raw_code, and serves the ResourceRef view from database,
 * schema, name and alias. Callers read the SQL through getRawData, which takes whichever raw field
 * is set, and the upstream ids through getNodes, which steps through the nested depends_on object.
 */
package almero.connector.dbt.v1.etl.json.manifest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.dbt.v1.etl.json.common.DbtUniqueId;

public class DbtNodeDefinition implements ResourceRef {

    @JsonProperty("resource_type")
    private DbtResourceType resourceType;
    @JsonProperty("unique_id")
    private DbtUniqueId uniqueId;
    @JsonProperty("depends_on")
    private DbtDependsOn dependsOn;
    private String name;
    @Nullable
    private String alias;
    @JsonProperty("compiled_sql")
    private String compiledSql;
    private String description;
    @Nullable
    private String database;
    private String schema;
    @JsonProperty("raw_sql")
    @Nullable
    private String rawSql;
    @JsonProperty("raw_code")
    @Nullable
    private String rawCode;
    /**
     * Starts as the shared, immutable DEFAULT (enabled, materialized as "view"), so a node without
     * a config key still reports a config.
     */
    private DbtNodeConfig config = DbtNodeConfig.DEFAULT;

    public DbtResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(DbtResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public DbtUniqueId getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(DbtUniqueId uniqueId) {
        this.uniqueId = uniqueId;
    }

    public DbtDependsOn getDependsOn() {
        return dependsOn;
    }

    public void setDependsOn(DbtDependsOn dependsOn) {
        this.dependsOn = dependsOn;
    }

    public String getCompiledSql() {
        return compiledSql;
    }

    public void setCompiledSql(String compiledSql) {
        this.compiledSql = compiledSql;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    @Nullable
    public String getDatabase() {
        return database;
    }

    public void setDatabase(@Nullable String database) {
        this.database = database;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    @Nullable
    public String getAlias() {
        return alias;
    }

    @Override
    public String resourceRef() {
        // Joins the four ResourceRef parts with ", " and no brackets; with database analytics,
        // schema public, name orders and no alias it yields "database=analytics, schema=public,
        // name=orders, alias=null".
        return new StringJoiner(", ")
            .add("database=" + getDatabase())
            .add("schema=" + getSchema())
            .add("name=" + getName())
            .add("alias=" + getAlias())
            .toString();
    }

    public void setAlias(@Nullable String alias) {
        this.alias = alias;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public DbtNodeConfig getConfig() {
        return config;
    }

    public void setConfig(DbtNodeConfig config) {
        this.config = config;
    }

    @Nullable
    public String getRawSql() {
        return rawSql;
    }

    public void setRawSql(@Nullable String rawSql) {
        this.rawSql = rawSql;
    }

    @Nullable
    public String getRawCode() {
        return rawCode;
    }

    public void setRawCode(String rawCode) {
        this.rawCode = rawCode;
    }

    /**
     * @return RawSql if not null, otherwise, rawCode.
     */
    @Nullable
    public String getRawData() {
        // Prefers raw_sql; raw_code is returned only when raw_sql is null, and the result is null
        // if both are absent.
        return (rawSql != null) ? rawSql : rawCode;
    }

    /**
     * @return the list of nodes unique ids this nodes depends on.
     */
    @NotNull
    public List<DbtUniqueId> getNodes() {
        // A missing depends_on gives an empty list; otherwise DbtDependsOn.getNodes applies its
        // own empty-list fallback, so the result is never null.
        return (dependsOn != null) ? dependsOn.getNodes() : Collections.emptyList();
    }

}

/*
 * Immutable model of one source entry in dbt's manifest.json. Jackson builds it through the Lombok
 * builder, and the @JsonProperty names map the snake_case keys onto the fields. Lombok also
 * generates getters, equals, hashCode and toString over every field. As a ResourceRef, it reports
 * no alias and formats its location for messages.
 */
package almero.connector.dbt.v1.etl.json.manifest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;
import java.util.StringJoiner;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.jetbrains.annotations.Nullable;

import almero.connector.dbt.v1.etl.json.common.DbtUniqueId;

/**
 * Describes the structure of dbt manifest.json parsed sources.
 */
@SuppressWarnings("NullAway")
@EqualsAndHashCode
@ToString
@Getter
@Builder
@JsonDeserialize(builder = DbtParsedSourceDefinition.DbtParsedSourceDefinitionBuilder.class)
public final class DbtParsedSourceDefinition implements ResourceRef {

    private final List<String> fqn;
    @Nullable private final String database;
    private final String schema;

    @JsonProperty("unique_id")
    private final DbtUniqueId uniqueId;

    @JsonProperty("package_name")
    private final String packageName;

    @JsonProperty("root_path")
    private final String rootPath;

    private final String path;

    @JsonProperty("original_file_path")
    private final String originalFilePath;

    private final String name;

    @JsonProperty("source_name")
    private final String sourceName;

    @JsonProperty("source_description")
    private final String sourceDescription;

    private final String loader;
    private final String identifier;

    @JsonProperty("resource_type")
    private final String resourceType;

    private final DbtExternalTable external;
    private final String description;

    /**
     * Sources never have an alias here, so this is always null, whatever the JSON holds.
     */
    @Override
    @Nullable
    public String getAlias() {
        return null;
    }

    @Override
    public String resourceRef() {
        // Joins the four parts with ", ". For example, database raw, schema shop and name orders
        // give "database=raw, schema=shop, name=orders, alias=null". A null database prints as
        // "database=null".
        return new StringJoiner(", ")
                .add("database=" + getDatabase())
                .add("schema=" + getSchema())
                .add("name=" + getName())
                .add("alias=" + getAlias())
                .toString();
    }

    /**
     * Lombok fills this class, and withPrefix "" makes Jackson call builder methods named after
     * the fields, such as fqn(...), instead of withFqn(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class DbtParsedSourceDefinitionBuilder {}
}

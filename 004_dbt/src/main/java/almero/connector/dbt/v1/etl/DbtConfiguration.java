/*
 * Holds the dbt connection settings as an immutable Lombok value with a generated builder, and
 * declares three string configuration properties, each built from a fixed UUID, a property key and
 * a display label. DbtConnector reads connectionCode for its tracing context and multiCatalog for
 * every table reference it builds.
 */
package almero.connector.dbt.v1.etl;

import java.util.UUID;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FsUrl;
import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

@Builder
@Value
public class DbtConfiguration {
    public static final StringSourceConnectionConfigurationProperty DBT_ROOT_PATH =
        ConnectorBuilders.stringConfig(
            UUID.fromString("60b674a5-114c-40f8-b8d6-b956faed4a50"),
            ConfigPropertyKey.of("connection.path"),
            "Root Path");
    public static final StringSourceConnectionConfigurationProperty DBT_PROFILES =
        ConnectorBuilders.stringConfig(
            UUID.fromString("9e328f5b-e2f7-407d-a7c3-47c7e331e1cd"),
            ConfigPropertyKey.of("dbt.profiles_yml"),
            "DBT Profiles Yaml File");
    public static final StringSourceConnectionConfigurationProperty DBT_TARGET =
        ConnectorBuilders.stringConfig(
            UUID.fromString("a62c9608-a402-4197-b410-c7f7b2b52f2e"),
            ConfigPropertyKey.of("dbt.target"),
            "DBT Target");
    String connectionCode;
    FsUrl root;
    boolean multiCatalog;
    /**
     * profilePath and targetName may be null, so any reader must handle their absence.
     */
    @Nullable
    FsUrl profilePath;
    @Nullable
    String targetName;
}

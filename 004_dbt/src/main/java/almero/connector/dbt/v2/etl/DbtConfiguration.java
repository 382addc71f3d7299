/*
 * Immutable configuration built through a Lombok builder. It holds the connection code, root
 * location, multi-catalog flag, an optional profiles path and target name, and three property-key
 * constants.
 */
package almero.connector.dbt.v2.etl;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FsUrl;

@Builder
@Value
public class DbtConfiguration {

    public static final String DBT_ROOT_PATH = "connection.path";
    public static final String DBT_PROFILES = "dbt.profiles_yml";
    public static final String DBT_TARGET = "dbt.target";

    @NotNull String connectionCode;
    @NotNull FsUrl root;
    boolean multiCatalog;
    /**
     * Only these two fields may be null; connectionCode and root are declared non-null.
     */
    @Nullable FsUrl profilePath;
    @Nullable String targetName;
}

/*
 * Loads dbt profiles files and picks the output a connection should use. getDbtProfileMap reads
 * one profiles.yml through the file system client, taking its location from the connection
 * parameters, else the DBT_PROFILES_DIR environment variable, else the user's home folder.
 * getTarget takes such a map and a profile name and returns the output for the configured target
 * name, or for the profile's own target.
 */
package almero.connector.dbt.v1.etl.client;

import java.nio.file.Path;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FileFsUrl;
import almero.connector.commons.fsclient.FsClient;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.StringUtil;
import almero.connector.dbt.v1.etl.DbtConfiguration;
import almero.connector.dbt.v1.etl.json.profile.DbtOutput;
import almero.connector.dbt.v1.etl.json.profile.DbtProfile;
import almero.connector.dbt.v1.etl.json.profile.DbtProfileMap;

public class DbtProfileService {

    private static final String PROFILE_YML = "profiles.yml";

    private static final SimpleLogger log = SimpleLogger.of(DbtProfileService.class);

    private final @NotNull DbtConfiguration config;
    private final @NotNull FsClient fsClient;

    public DbtProfileService(@NotNull DbtConfiguration config, @NotNull FsClient fsClient) {
        this.config = config;
        this.fsClient = fsClient;
    }

    /**
     * A null map or an unknown profile name both warn and return null, which lets DbtClient try
     * another map.
     */
    public @Nullable DbtOutput getTarget(@NotNull TracingContext ctx, @Nullable DbtProfileMap map, @Nullable String profileName) {
        if (map == null) {
            log.entry("dbt_get_target_failure_null_profile_map")
                .context(ctx)
                .warn();
            return null;
        }
        DbtProfile profile = map.getProfile(profileName);
        if (profile == null) {
            log.entry("dbt_get_target_failure_profile_not_found")
                .context(ctx)
                .with("profile_name", profileName)
                .with("count_profile", map.getProfileMap().size())
                .warn();
            return null;
        }
        // Example: with target prod configured and a profile whose target is dev, the prod output
        // is looked up; with no target configured, dev is.
        String target = StringUtil.defaultTo(config.getTargetName(), profile.getTarget());
        return profile.getOutputs().get(target);
    }

    /**
     * The profiles.yml can be stored in different places.
     * <ul>
     *     <li>First choice we use a profile given as a parameter of the connection</li>
     *     <li>Second choice we use an environment variable</li>
     *     <li>Last choice, we defensively use the default path</li>
     * </ul>
     */
    public @Nullable DbtProfileMap getDbtProfileMap(@NotNull TracingContext ctx) {
        // Only the first available location is read; if that file is missing the result is null
        // and the next location is not tried.
        final DbtProfileMap dbtProfileMap;
        if (config.getProfilePath() != null) {
            dbtProfileMap = getDbtProfileMap(ctx, "parameters", config.getProfilePath());
        } else {
            final String profilesDir = System.getenv("DBT_PROFILES_DIR");
            // The variable names a folder, so profiles.yml is appended; anything FsUrl.parse
            // throws goes up to the caller, and DbtClient.getProfileMap turns it into null.
            if (StringUtil.nonEmpty(profilesDir)) {
                dbtProfileMap = getDbtProfileMap(ctx, "environment", FsUrl.parse(profilesDir).resolve(PROFILE_YML));
            } else {
                // Points at .dbt/profiles.yml under the JVM's user.home, as a local file URL.
                final Path defaultPath = Path.of(System.getProperty("user.home")).resolve(".dbt").resolve(PROFILE_YML);
                final FsUrl defaultUrl = FileFsUrl.of(defaultPath);
                dbtProfileMap = getDbtProfileMap(ctx, "user_home", defaultUrl);
            }
        }
        return dbtProfileMap;
    }

    /**
     * The origin is part of the log event name, for example
     * dbt_profile_from_environment_doesnt_exist.
     */
    private DbtProfileMap getDbtProfileMap(@NotNull TracingContext ctx, String origin, FsUrl profilePath) {
        Optional<DbtProfileMap> dbtProfileMap = fsClient.readYamlFile(ctx, profilePath, DbtProfileMap.class);
        if (dbtProfileMap.isEmpty()) {
            log.entry("dbt_profile_from_" + origin + "_doesnt_exist")
                .context(ctx)
                .with("path", profilePath)
                .warn();
        }
        return dbtProfileMap.orElse(null);
    }
}

/*
 * Finds a dbt profiles.yml, reads it through the shared filesystem client and picks a connection
 * output from it. getDbtProfileMap chooses where to read by precedence: the configured profile
 * path first, then DBT_PROFILES_DIR, then .dbt under the user home. It returns the parsed map, or
 * null when nothing was read. getTarget takes such a map from any source plus a profile name and
 * resolves one output, choosing the target name with the configuration's target name and the
 * profile's own target.
 */
package almero.connector.dbt.v2.etl.client;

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
import almero.connector.dbt.v2.etl.DbtConfiguration;
import almero.connector.dbt.v2.etl.json.profile.DbtOutput;
import almero.connector.dbt.v2.etl.json.profile.DbtProfile;
import almero.connector.dbt.v2.etl.json.profile.DbtProfileMap;

public class DbtProfileService {
    private static final String PROFILE_YML = "profiles.yml";
    private static final SimpleLogger log = SimpleLogger.of(DbtProfileService.class);

    @NotNull private final DbtConfiguration config;
    @NotNull private final FsClient fsClient;

    public DbtProfileService(@NotNull DbtConfiguration config, @NotNull FsClient fsClient) {
        this.config = config;
        this.fsClient = fsClient;
    }

    /**
     * Retrieve the profile output for the specified profile.
     * @param ctx the tracing context
     * @param map a map of different dbt profile
     * @param profileName a specific profile name
     * @return the output of the specified profile or {@code null} if *something* go wrong.
     */
    @Nullable
    public DbtOutput getTarget(@NotNull TracingContext ctx, @Nullable DbtProfileMap map, @Nullable String profileName) {
        // A null map is what getDbtProfileMap returns when no file was read, so it is treated as a
        // missing output rather than an exception.
        if (map == null) {
            log.entry("dbt_get_target_failure_null_profile_map").context(ctx).warn();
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

        // StringUtil.defaultTo decides between the configured target name and the profile's
        // declared target, and the chosen name is the key used to look up the output.
        String target = StringUtil.defaultTo(config.getTargetName(), profile.getTarget());

        // No warning is logged when the chosen target has no output, so the caller gets the same
        // null as for the other failures.
        return profile.getOutputs().get(target);
    }

    /**
     * Retrieve all dbt profile for the configured location.
     * @param ctx the tracing context
     * @return a map of all profiles.
     */
    @Nullable
    public DbtProfileMap getDbtProfileMap(@NotNull TracingContext ctx) {
        DbtProfileMap dbtProfileMap;
        if (config.getProfilePath() != null) {
            // A configured path is used even if nothing can be read there. The environment and
            // home-directory fallbacks are then not tried.
            dbtProfileMap = getDbtProfileMap(ctx, "parameters", config.getProfilePath());
        } else {
            // fallback or env
            String profilesDir = System.getenv("DBT_PROFILES_DIR");
            // getenv returns null when the variable is unset; in that case, or when
            // StringUtil.nonEmpty rejects the value, the home-directory default is used.
            if (StringUtil.nonEmpty(profilesDir)) {
                dbtProfileMap = getDbtProfileMap(ctx, "environment", FsUrl
                        .parse(profilesDir)
                        .resolve(PROFILE_YML));
            } else {
                Path defaultPath = Path.of(System.getProperty("user.home")).resolve(".dbt").resolve(PROFILE_YML);
                FsUrl defaultUrl = FileFsUrl.of(defaultPath);
                dbtProfileMap = getDbtProfileMap(ctx, "user_home", defaultUrl);
            }
        }

        return dbtProfileMap;
    }

    /**
     * The origin is spliced into the log event name, so each source logs its own event: for
     * example, user_home logs dbt_profile_from_user_home_doesnt_exist.
     */
    private DbtProfileMap getDbtProfileMap(@NotNull TracingContext ctx, String origin, FsUrl profilePath) {
        Optional<DbtProfileMap> dbtProfileMap = fsClient.readYamlFile(ctx, profilePath, DbtProfileMap.class);
        if (dbtProfileMap.isEmpty()) {
            log.entry("dbt_profile_from_" + origin + "_doesnt_exist").context(ctx).with("path", profilePath).warn();
        }

        // An empty result from readYamlFile becomes null, which callers pass on to getTarget.
        return dbtProfileMap.orElse(null);
    }

}

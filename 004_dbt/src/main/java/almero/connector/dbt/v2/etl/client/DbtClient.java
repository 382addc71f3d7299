package almero.connector.dbt.v2.etl.client;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FsClient;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.dbt.v2.etl.DbtConfiguration;
import almero.connector.dbt.v2.etl.json.common.DbtUniqueId;
import almero.connector.dbt.v2.etl.json.manifest.DbtResourceType;
import almero.connector.dbt.v2.etl.json.profile.DbtOutput;
import almero.connector.dbt.v2.etl.json.profile.DbtProfileMap;
import almero.connector.dbt.v1.etl.json.project.DbtProject;

/**
 *  A client that reads DBT projects on any filesystem. <ul>
 *      <li>We do search for DBT project and read them (with the associated metadata)</li>
 *      <li>We also do resolve output of the DBT profiles</li>
 * </ul>
 */
public final class DbtClient implements AutoCloseable {
    private static final SimpleLogger log = SimpleLogger.of(DbtClient.class);

    // only these node types are imported, all others are skipped
    private static final Set<DbtResourceType> ACCEPTED_RESOURCES =
            EnumSet.of(DbtResourceType.model, DbtResourceType.source, DbtResourceType.seed);

    @NotNull private final DbtConfiguration config;
    @NotNull private final FsClient fsClient;
    @NotNull private final DbtProjectService projectService;
    @NotNull private final DbtProfileService profileService;

    /**
     * Creates a new DBT-v2 client.
     * @param config the dbt configuration.
     * @param fsClient the associated fs client.
     */
    public DbtClient(@NotNull DbtConfiguration config, @NotNull  FsClient fsClient) {
        this.config = config;
        this.fsClient = fsClient;
        // The project service resolves every path it reads against the configured root.
        this.projectService = new DbtProjectService(fsClient, config.getRoot());
        this.profileService = new DbtProfileService(config, fsClient);
    }

    @Override
    public void close() throws Exception {
        // The fs client is created once per connection and owned by this client, so closing here
        // releases it.
        fsClient.close();
    }

    /**
     * Discover all available projects.
     * @param ctx the tracing context.
     * @return a sequence of item handles.
     */
    @NotNull
    public List<ItemHandle> getProjects(TracingContext ctx) {
        log.entry("dbt_client_projects").context(ctx).info();

        // Any exception drops every project, not only the failing one. The failure is logged and
        // an empty list is returned instead of propagating.
        try {
            // Each project expands into one handle per eligible manifest node, in the iteration
            // order of the node map's keys.
            return projectService
                    .discoverProjects(ctx)
                      .stream()
                      .peek(elt -> log.entry("dbt_client_project").context(ctx).with("project", elt).debug())
                      .flatMap(project -> toItemHandle(ctx, project))
                      .peek(elt -> log.entry("dbt_client_item").context(ctx).with("item", elt).debug())
                      .collect(Collectors.toList());
        } catch (Exception e) {
            log.entry("dbt_client_projects_failed").context(ctx).error(e);
            return Collections.emptyList();
        }
    }

    @NotNull
    private Stream<ItemHandle> toItemHandle(TracingContext ctx, ProjectHandle project) {
        if (project == null) {
            return Stream.empty();
        }

        // Only the keys of the manifest node map are considered here.
        return project.getManifest()
                .getNodes()
                .keySet()
                .stream()
                .filter(uniqueId -> isEligible(ctx, uniqueId))
                .map(uniqueId -> ItemHandle.of(project, uniqueId));
    }

    public boolean isEligible(TracingContext ctx, DbtUniqueId node) {
        // A null id is never eligible. Rejected nodes are logged at debug level only.
        boolean eligible = node != null && ACCEPTED_RESOURCES.contains(node.getType());
        if (!eligible) {
            log.entry("dbt_client_node_skipped").context(ctx).with("node", node).debug();
        }

        return eligible;
    }

    /**
     * Retrieve all profile data connection.
     * @param ctx the tracing context.
     * @return all the profiles inside the configuration profile yml.
     */
    @Nullable
    public DbtProfileMap getProfileMap(TracingContext ctx) {
        log.entry("dbt_client_profiles").context(ctx).info();
        try {
            // Null is returned both on failure and when no profile file exists, so callers cannot
            // tell the two apart.
            return profileService.getDbtProfileMap(ctx);
        } catch (Exception e) {
            log.entry("dbt_client_profiles_failed").context(ctx).error(e);
            return null;
        }
    }

    /**
     * Retrieve the profile output associated to the profile of the specified project.
     * @param ctx the tracing context.
     * @param project the dbt project.
     * @param profilesFromConfig the dbt profiles yml included into the configuration folder
     * @param profilesFromProject the dbt profiles yml included on the project root
     * @return the dbt output to use or null if any of profile, output key are missing.
     */
    @Nullable
    public DbtOutput getProfileOutput(TracingContext ctx, DbtProject project, DbtProfileMap profilesFromConfig, DbtProfileMap profilesFromProject) {
        // A null project is a caller error, while a project without a profile only returns null.
        if (project == null) {
            throw new IllegalArgumentException("Missing dbt project");
        }

        String profile = project.getProfile();
        if (profile == null) {
            log.entry("dbt_client_project_profile_missing").context(ctx).with("project", project).warn();
            return null;
        }

        log.entry("dbt_client_project_profiles")
                .context(ctx)
                .with("profile", profile)
                .with("profiles_from_config", profilesFromConfig)
                .with("profiles_from_project_root_dir", profilesFromProject)
                .debug();

        // 1: look into config profile
        DbtOutput output = profileService.getTarget(ctx, profilesFromConfig, profile);

        // 2: or look into project profile
        if (output == null) {
            // The project's profiles.yml is consulted whenever the config lookup yields null. This
            // includes the case where the config has the profile but no output for the selected
            // target.
            output = profileService.getTarget(ctx, profilesFromProject, profile);
        }

        log.entry("dbt_client_profile_output").context(ctx).with("output", output).debug();
        // A missing output is only warned about; null is still returned to the caller.
        if (output == null) {
            log.entry("dbt_client_profile_output_missing")
                    .context(ctx)
                    .with("project", project)
                    .with("profile", profile)
                    .warn();
        }

        return output;
    }
}

/*
 * Turns the configured dbt root into catalog items and finds the connection output each project
 * should use. DbtProjectService discovers projects and DbtProfileService loads profiles; both read
 * through the one file system client that close() shuts. getProjects expands each project into one
 * ItemHandle per manifest node of an accepted type. getProfileOutput looks a project's profile up
 * first in a connection-level profile map, then in the map found beside the project.
 */
package almero.connector.dbt.v1.etl.client;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FsClient;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.dbt.v1.etl.DbtConfiguration;
import almero.connector.dbt.v1.etl.json.common.DbtUniqueId;
import almero.connector.dbt.v1.etl.json.manifest.DbtResourceType;
import almero.connector.dbt.v1.etl.json.profile.DbtOutput;
import almero.connector.dbt.v1.etl.json.profile.DbtProfileMap;
import almero.connector.dbt.v1.etl.json.project.DbtProject;

public final class DbtClient implements AutoCloseable {

    private static final SimpleLogger log = SimpleLogger.of(DbtClient.class);

    private static final Set<DbtResourceType> ACCEPTED_RESOURCES = EnumSet.of(DbtResourceType.model, DbtResourceType.source, DbtResourceType.seed);

    private final @NotNull DbtConfiguration config;
    private final @NotNull FsClient fsClient;
    private final @NotNull DbtProjectService projectService;
    private final @NotNull DbtProfileService profileService;

    /**
     * Both services are built over the same fsClient; their constructors take config and fsClient
     * in opposite orders.
     */
    public DbtClient(@NotNull DbtConfiguration config, @NotNull FsClient fsClient) {
        this.config = Objects.requireNonNull(config);
        this.fsClient = Objects.requireNonNull(fsClient);
        this.projectService = new DbtProjectService(fsClient, config);
        this.profileService = new DbtProfileService(config, fsClient);
    }

    /**
     * Closes the file system client shared with both services, so it belongs after the last read.
     */
    @Override
    public void close() throws Exception {
        fsClient.close();
    }

    public @NotNull List<ItemHandle> getProjects(TracingContext ctx) {
        log.entry("dbt_client_projects")
            .context(ctx)
            .info();
        // Any exception, including one from toItemHandle while collect drives the stream, lands
        // here and yields an empty list, so a failure on one project drops every project's items.
        try {
            return projectService.discoverProjects(ctx).stream()
                .peek(elt -> log.entry("dbt_client_project")
                    .context(ctx)
                    .with("project", elt)
                    .debug())
                .flatMap(project -> toItemHandle(ctx, project))
                .peek(elt -> log.entry("dbt_client_item")
                    .context(ctx)
                    .with("item", elt)
                    .debug())
                .collect(Collectors.toList());
        } catch (Exception e) {
            log.entry("dbt_client_projects_failed")
                .context(ctx)
                .error(e);
            return Collections.emptyList();
        }
    }

    /**
     * A null project yields nothing; otherwise each key of the manifest's node map that passes
     * isEligible is paired with the project.
     */
    private @NotNull Stream<ItemHandle> toItemHandle(TracingContext ctx, ProjectHandle project) {
        if (project == null) {
            return Stream.empty();
        }
        return project.getManifest().getNodes().keySet().stream()
            .filter(uniqueId -> isEligible(ctx, uniqueId))
            .map(uniqueId -> ItemHandle.of(project, uniqueId));
    }

    /**
     * Null ids and node types outside ACCEPTED_RESOURCES give false and a debug log line.
     */
    public boolean isEligible(TracingContext ctx, DbtUniqueId node) {
        boolean eligible = node != null && ACCEPTED_RESOURCES.contains(node.getType());
        if (!eligible) {
            log.entry("dbt_client_node_skipped")
                .context(ctx)
                .with("node", node)
                .debug();
        }
        return eligible;
    }

    /**
     * Loads the connection-level profiles; any exception is logged and becomes null, the same
     * result as a missing profiles file.
     */
    public @Nullable DbtProfileMap getProfileMap(TracingContext ctx) {
        log.entry("dbt_client_profiles")
            .context(ctx)
            .info();
        try {
            return profileService.getDbtProfileMap(ctx);
        } catch (Exception e) {
            log.entry("dbt_client_profiles_failed")
                .context(ctx)
                .error(e);
            return null;
        }
    }

    /**
     * A null project is a caller error and throws; a project without a profile name only warns and
     * returns null.
     */
    public @Nullable DbtOutput getProfileOutput(TracingContext ctx, DbtProject project, DbtProfileMap profilesFromConfig, DbtProfileMap profilesFromProject) {
        if (project == null) {
            throw new IllegalArgumentException("Missing dbt project");
        }
        String profile = project.getProfile();
        if (profile == null) {
            log.entry("dbt_client_project_profile_missing")
                .context(ctx)
                .with("project", project)
                .warn();
            return null;
        }
        log.entry("dbt_client_project_profiles")
            .context(ctx)
            .with("profile", profile)
            .with("profiles_from_config", profilesFromConfig)
            .with("profiles_from_project_root_dir", profilesFromProject)
            .debug();
        // Connection-level profiles win; the project's map is tried only when this gives null,
        // i.e. the map is null, lacks the profile, or has no output for the target. Example: the
        // config map lacks profile shop and the project map has it, so the project's output is
        // returned.
        DbtOutput output = profileService.getTarget(ctx, profilesFromConfig, profile);
        if (output == null) {
            output = profileService.getTarget(ctx, profilesFromProject, profile);
        }
        log.entry("dbt_client_profile_output")
            .context(ctx)
            .with("output", output)
            .debug();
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

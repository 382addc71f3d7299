/*
 * Finds dbt projects below the configured root and loads the files each one needs.
 * discoverProjects lists files under the root, keeps the folders holding dbt_project.yml, drops
 * folders nested inside another project folder and parses the rest. parseProject reads the project
 * file, the manifest and catalog from the target folder, and any profiles.yml beside the project,
 * bundling them into a ProjectHandle. A project lacking its project file or manifest is skipped;
 * catalog and profiles are optional.
 */
package almero.connector.dbt.v1.etl.client;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.fsclient.FsClient;
import almero.connector.commons.fsclient.FsPath;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.StringUtil;
import almero.connector.dbt.v1.etl.DbtConfiguration;
import almero.connector.dbt.v1.etl.json.catalog.DbtCatalog;
import almero.connector.dbt.v1.etl.json.manifest.DbtManifest;
import almero.connector.dbt.v1.etl.json.profile.DbtProfileMap;
import almero.connector.dbt.v1.etl.json.project.DbtProject;

public class DbtProjectService {

    public static final String DBT_PROJECT_YML = "dbt_project.yml";
    public static final String MANIFEST_JSON = "manifest.json";
    public static final String CATALOG_JSON = "catalog.json";
    public static final String PROFILES_YML = "profiles.yml";
    // Target folder used when the project doesn't set its own target path
    public static final String DEFAULT_TARGET_PATH = "target";
    private static final SimpleLogger log = SimpleLogger.of(DbtProjectService.class);

    private final @NotNull FsClient fsClient;
    /**
     * Every FsPath used here is relative to this root and is resolved against it only when a file
     * is read.
     */
    private final @NotNull FsUrl root;

    public DbtProjectService(@NotNull FsClient fsClient, @NotNull DbtConfiguration config) {
        this.fsClient = fsClient;
        this.root = config.getRoot();
    }

    public List<ProjectHandle> discoverProjects(TracingContext ctx) {
        // The listing is closed by try-with-resources, so it is collected into a list inside the
        // block.
        try (var files = fsClient.listFiles(ctx, root)) {
            // Each dbt_project.yml entry becomes its parent folder, and an entry with no parent
            // adds nothing; keepsOnlyFirstLevel depends on this sort.
            List<FsPath> projectFolders = files
                .filter(fs -> fs.name().isPresent() && DBT_PROJECT_YML.equals(fs.name().get()))
                .flatMap(projectFile -> projectFile.parent().stream())
                .sorted()
                .collect(Collectors.toList());

            keepsOnlyFirstLevel(projectFolders);

            return projectFolders.stream()
                .flatMap(projectFolder -> parseProject(ctx, projectFolder))
                .collect(Collectors.toList());
        }
    }

    /**
     * Removes in place each folder that has the last kept folder as a prefix, so a folder must
     * sort just before those under it. Example: [a, a/b, a/b/c, d] keeps a, removes a/b and a/b/c
     * (both checked against a), then keeps d. An empty list is left as is.
     */
    private static void keepsOnlyFirstLevel(List<FsPath> projectFolders) {
        Iterator<FsPath> it = projectFolders.iterator();
        if (it.hasNext()) {
            FsPath previous = it.next();
            while (it.hasNext()) {
                FsPath projectFolder = it.next();
                if (previous.isPrefixOf(projectFolder)) {
                    it.remove();
                } else {
                    previous = projectFolder;
                }
            }
        }
    }

    /**
     * Returns zero or one handle so discoverProjects can flatMap skipped projects away.
     */
    private Stream<ProjectHandle> parseProject(TracingContext ctx, FsPath projectFolder) {
        DbtProject dbtProject = fsClient.readYamlFile(ctx, root.resolve(projectFolder.resolve(DBT_PROJECT_YML)), DbtProject.class).orElse(null);
        if (dbtProject == null) {
            log.entry("dbt_read_project_no_dbt_project")
                .context(ctx)
                .with("project_path", projectFolder)
                .warn();
            return Stream.empty();
        }

        // A target path set by the project replaces the default target folder; the result stays
        // relative to root.
        FsPath targetPath = projectFolder.resolve(StringUtil.defaultTo(dbtProject.getTargetPath(), DEFAULT_TARGET_PATH));
        FsPath manifestPath = targetPath.resolve(MANIFEST_JSON);
        // Unlike readYamlFile, readJsonBlob signals absence with null; without a manifest there
        // are no nodes to list, so the project is skipped.
        DbtManifest manifest = fsClient.readJsonBlob(ctx, root.resolve(manifestPath), DbtManifest.class);
        if (manifest == null) {
            log.entry("dbt_read_project_no_manifest")
                .context(ctx)
                .with("manifest_path", manifestPath)
                .warn();
            return Stream.empty();
        }

        FsPath profilesPath = projectFolder.resolve(PROFILES_YML);
        // Profiles found here go on the handle; DbtClient tries them only after the
        // connection-level profiles.
        DbtProfileMap profiles = fsClient.readYamlFile(ctx, root.resolve(profilesPath), DbtProfileMap.class).orElse(null);
        if (profiles != null) {
            log.entry("dbt_read_project_with_profiles")
                .context(ctx)
                .with("project_path", projectFolder)
                .with("profiles", profilesPath)
                .info();
        } else {
            log.entry("dbt_read_project_no_profiles_inside")
                .context(ctx)
                .with("project_path", projectFolder)
                .info();
        }

        FsPath catalogPath = targetPath.resolve(CATALOG_JSON);
        // A missing catalog is logged only at debug level, and the handle then carries null.
        DbtCatalog catalog = fsClient.readJsonBlob(ctx, root.resolve(catalogPath), DbtCatalog.class);
        if (catalog == null) {
            log.entry("dbt_read_project_no_catalog")
                .context(ctx)
                .with("catalog_path", catalogPath)
                .debug();
        }

        return Stream.of(
            ProjectHandle.builder()
                .root(root)
                .path(projectFolder)
                .dbtProject(dbtProject)
                .manifest(manifest)
                .catalog(catalog)
                .profiles(profiles)
                .build());
    }
}

/*
 * Immutable handle on one dbt project: its root, its folder, the parsed project file, the
 * manifest, and the optional catalog and profiles.
 */
package almero.connector.dbt.v2.etl.client;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.fsclient.FsPath;
import almero.connector.commons.fsclient.FsUrl;
import almero.connector.dbt.v2.etl.json.catalog.DbtCatalog;
import almero.connector.dbt.v2.etl.json.manifest.DbtManifest;
import almero.connector.dbt.v2.etl.json.profile.DbtProfileMap;
import almero.connector.dbt.v1.etl.json.project.DbtProject;

@Builder
@Getter
@EqualsAndHashCode
public final class ProjectHandle {

    private final FsUrl root;
    /**
     * Path of the folder.
     */
    private final FsPath path;

    private final DbtProject dbtProject;

    private final DbtManifest manifest;
    /**
     * May be null, so callers must check before reading catalog tables.
     */
    @Nullable
    private final DbtCatalog catalog;

    @Nullable
    private final DbtProfileMap profiles;

    @Override
    public String toString() {
        // Gives, for example, "project shop in folder <path>". It throws NullPointerException if
        // the handle was built without a dbtProject.
        return "project " + dbtProject.getName() + " in folder " + path;
    }

}

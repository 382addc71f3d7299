/*
 * Identifies one catalog item as a dbt node within a discovered project; equality and hash use
 * both the project and the node id, and the native path resolves the node id under the project
 * folder.
 */
package almero.connector.dbt.v1.etl.client;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import almero.connector.commons.fsclient.FsPath;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.dbt.v1.etl.json.common.DbtUniqueId;

/**
 * The all-args constructor is package-private, so code outside the package builds items through
 * of() or the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@EqualsAndHashCode
@Builder
public final class ItemHandle {

    private final ProjectHandle project;

    private final DbtUniqueId uniqueId;

    public static ItemHandle of(ProjectHandle project, DbtUniqueId uniqueId) {
        return ItemHandle.builder()
            .project(project)
            .uniqueId(uniqueId)
            .build();
    }

    public String getNativePath() {
        final FsPath itemPath = project.getPath().resolve(uniqueId.toString());
        return ZeePaths.nativePath(itemPath.path());
    }

    @Override
    public String toString() {
        return uniqueId + " in " + project;
    }
}

/*
 * Immutable value pairing a dbt node's unique id with its project; Lombok generates accessors,
 * equality and the builder used by of.
 */
package almero.connector.dbt.v2.etl.client;

import lombok.Builder;
import lombok.Value;

import almero.connector.dbt.v2.etl.json.common.DbtUniqueId;

@Value
@Builder
public class ItemHandle {
    ProjectHandle project;
    DbtUniqueId uniqueId;

    public static ItemHandle of(ProjectHandle project, DbtUniqueId uniqueId) {
        return builder().project(project).uniqueId(uniqueId).build();
    }

    @Override
    public String toString() {
        return uniqueId + " in " + project;
    }
}

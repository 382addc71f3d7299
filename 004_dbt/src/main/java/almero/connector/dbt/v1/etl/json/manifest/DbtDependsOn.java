/*
 * Wraps the unique-id list found under a manifest depends_on entry.
 */
package almero.connector.dbt.v1.etl.json.manifest;

import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

import almero.connector.dbt.v1.etl.json.common.DbtUniqueId;

public class DbtDependsOn {

    private List<DbtUniqueId> nodes;

    @NotNull
    public List<DbtUniqueId> getNodes() {
        // Absent or null nodes read as an empty list, though toString prints the raw field and so
        // shows nodes=null.
        return nodes != null ? nodes : Collections.emptyList();
    }

    public void setNodes(List<DbtUniqueId> nodes) {
        this.nodes = nodes;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DbtDependsOn.class.getSimpleName() + "[", "]")
            .add("nodes=" + nodes)
            .toString();
    }

}

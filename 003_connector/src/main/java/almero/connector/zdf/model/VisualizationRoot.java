/*
 * Top level of a visualization descriptor file: {"visualizations": [...], "lineage": [...]}.
 */
package almero.connector.zdf.model;

import java.util.List;

import lombok.Data;

@Data
public class VisualizationRoot {
    private List<ZdfVisualization> visualizations = List.of();
    private List<ZdfProcess> lineage = List.of();
}

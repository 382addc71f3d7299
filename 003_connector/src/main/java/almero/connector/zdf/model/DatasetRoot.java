/*
 * Top level of a dataset descriptor file: {"datasets": [...], "lineage": [...]}.
 */
package almero.connector.zdf.model;

import java.util.List;

import lombok.Data;

@Data
public class DatasetRoot {
    private List<ZdfDataset> datasets = List.of();
    private List<ZdfProcess> lineage = List.of();
}

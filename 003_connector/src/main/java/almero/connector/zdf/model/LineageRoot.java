/*
 * Top level of a lineage descriptor file: {"lineage": [...]}.
 */
package almero.connector.zdf.model;

import java.util.List;

import lombok.Data;

@Data
public class LineageRoot {
    private List<ZdfProcess> lineage = List.of();
}

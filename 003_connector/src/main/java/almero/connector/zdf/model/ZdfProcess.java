/*
 * A lineage entry (data process) declared in a descriptor file: the datasets it reads and writes.
 */
package almero.connector.zdf.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ZdfProcess extends ZdfItem {
    private List<ZdfDatasetRef> inputs = List.of();
    private List<ZdfDatasetRef> outputs = List.of();
    private ZdfOwner owner;
    private String description;
}

/*
 * A foreign key of a descriptor dataset: its columns referring to columns of another dataset.
 */
package almero.connector.zdf.model;

import java.util.List;

import lombok.Data;

@Data
public class ZdfForeignKey {
    private String dataset;
    private List<String> sourceFields = List.of();
    private List<String> targetFields = List.of();
    private String name;
}

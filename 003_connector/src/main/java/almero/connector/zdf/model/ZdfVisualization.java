/*
 * A visualization (report) declared in a descriptor file, with the datasets it shows.
 */
package almero.connector.zdf.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Shares the descriptive attributes of ZdfDataset but has no row count, catalog, schema, database
 * or replication factor; equals and toString include name and path from ZdfItem.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ZdfVisualization extends ZdfItem {
    private String type;
    private String format;
    private String diskUsage;
    private String location;
    private String tags;
    private String project;
    private String sourceSystem;
    private String origin;
    private String createdBy;
    private String updatedBy;
    private String creationDate;
    private String updateDate;
    private String comments;
    private String description;
    private ZdfOwner owner;
    /**
     * Full dataset entries, each with its own name and path; the test expects the path shop/orders
     * in the report's embedded datasets.
     */
    private List<ZdfDataset> datasets = List.of();
}

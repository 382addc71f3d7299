/*
 * A dataset declared in a descriptor file: descriptive attributes (kept as text), owner, fields and
 * foreign keys.
 */
package almero.connector.zdf.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Lombok generates the accessors, and equals, hashCode and toString that also cover name and path
 * from ZdfItem.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ZdfDataset extends ZdfItem {
    private String type;
    private String format;
    /**
     * Kept as text even when the descriptor gives a number: the test's numberOfRows 12 comes back
     * as Number of Rows=12 in the technical metadata.
     */
    private String numberOfRows;
    private String diskUsage;
    private String location;
    private String tags;
    private String project;
    private String catalog;
    private String schema;
    private String database;
    private String replicationFactor;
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
     * Default empty lists, so a descriptor without fields or foreignKeys yields empty lists rather
     * than null.
     */
    private List<ZdfField> fields = List.of();
    private List<ZdfForeignKey> foreignKeys = List.of();
}

/*
 * A field (column) of a descriptor dataset.
 */
package almero.connector.zdf.model;

import lombok.Data;

@Data
public class ZdfField {
    private String name;
    private String nativeType;
    private String dataType;
    private String description;
    private String format;
    /**
     * Text, e.g. "80" in the test descriptor.
     */
    private String length;
    private String encoding;
    /**
     * Boxed, so a field that omits the flag stays null, apart from an explicit false.
     */
    private Boolean nullable;
    private Boolean multivalued;
    private Boolean primaryKey;
}

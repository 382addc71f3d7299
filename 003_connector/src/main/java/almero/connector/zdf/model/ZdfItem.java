/*
 * Common part of the items a descriptor file declares: a name and an optional explicit zeepath
 * ("path"); without a path, ZdfConverter derives one from the item kind and name.
 */
package almero.connector.zdf.model;

import lombok.Data;

@Data
public abstract class ZdfItem {
    private String name;
    private String path;
}

/*
 * A dataset reference in a lineage entry: either an identification key (connection code, then the
 * zeepath) or a zeepath with an optional connection code.
 */
package almero.connector.zdf.model;

import lombok.Data;

@Data
public class ZdfDatasetRef {
    private String identificationKey;
    private String zeepath;
    private String connectionCode;
}

/*
 * A node read from dbt Cloud: resource type, package and name.
 */
package almero.connector.commons.referential;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

/**
 * Identifies a dbt Cloud node by properties keyed type, package and name, in that order; the
 * parameter packageName is stored under the key package.
 */
public final class DbtCloudNodeIdentifier extends ItemIdentifier {

    private DbtCloudNodeIdentifier(String type, String packageName, String name) {
        super(IdentificationProperty.of("type", type), IdentificationProperty.of("package", packageName), IdentificationProperty.of("name", name));
    }

    /**
     * Sole factory, as the constructor is private; nothing is checked, so null or empty strings go
     * on as given.
     */
    public static DbtCloudNodeIdentifier of(String type, String packageName, String name) {
        return new DbtCloudNodeIdentifier(type, packageName, name);
    }
}

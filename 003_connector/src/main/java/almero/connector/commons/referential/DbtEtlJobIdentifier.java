/*
 * A node of a dbt project read from files: project name and node unique id.
 */
package almero.connector.commons.referential;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

public final class DbtEtlJobIdentifier extends ItemIdentifier {

    private DbtEtlJobIdentifier(String project, String uniqueId) {
        super(IdentificationProperty.of("project", project), IdentificationProperty.of("unique_id", uniqueId));
    }

    public static DbtEtlJobIdentifier of(String project, String uniqueId) {
        return new DbtEtlJobIdentifier(project, uniqueId);
    }
}

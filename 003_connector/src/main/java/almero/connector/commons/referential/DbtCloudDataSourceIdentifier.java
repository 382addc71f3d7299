/*
 * A dbt Cloud host: the data source of the processes read from its API.
 */
package almero.connector.commons.referential;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;

public final class DbtCloudDataSourceIdentifier extends DataSourceIdentifier {

    private DbtCloudDataSourceIdentifier(String host) {
        super(IdentificationProperty.of("technology", "dbt-cloud"), IdentificationProperty.of("host", host));
    }

    public static DbtCloudDataSourceIdentifier of(String host) {
        return new DbtCloudDataSourceIdentifier(host);
    }
}

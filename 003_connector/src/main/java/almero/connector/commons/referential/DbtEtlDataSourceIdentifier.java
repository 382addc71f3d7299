/*
 * The dbt projects read from files: the data source of the dbt ETL processes.
 */
package almero.connector.commons.referential;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;

public final class DbtEtlDataSourceIdentifier extends DataSourceIdentifier {

    private DbtEtlDataSourceIdentifier() {
        super(IdentificationProperty.of("technology", "dbt"));
    }

    public static DbtEtlDataSourceIdentifier of() {
        return new DbtEtlDataSourceIdentifier();
    }
}

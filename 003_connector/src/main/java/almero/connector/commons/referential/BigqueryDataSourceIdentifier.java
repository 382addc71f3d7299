/*
 * Google BigQuery; its tables are told apart by project, dataset and table.
 */
package almero.connector.commons.referential;

import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.IdentificationProperty;

public final class BigqueryDataSourceIdentifier extends DataSourceIdentifier {

    private BigqueryDataSourceIdentifier() {
        super(IdentificationProperty.of("technology", "bigquery"));
    }

    public static BigqueryDataSourceIdentifier of() {
        return new BigqueryDataSourceIdentifier();
    }
}

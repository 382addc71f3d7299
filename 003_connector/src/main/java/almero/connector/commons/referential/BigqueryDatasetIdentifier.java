/*
 * A table of Google BigQuery: project, dataset and table name.
 */
package almero.connector.commons.referential;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

/**
 * Identifies one BigQuery table by three properties keyed project, dataset and table, passed to
 * ItemIdentifier in that order; the technology key lives only in BigqueryDataSourceIdentifier.
 */
public final class BigqueryDatasetIdentifier extends ItemIdentifier {

    private BigqueryDatasetIdentifier(String project, String dataset, String table) {
        super(IdentificationProperty.of("project", project), IdentificationProperty.of("dataset", dataset), IdentificationProperty.of("table", table));
    }

    /**
     * The only way to build one, since the constructor is private; the three strings go through
     * unchecked, so null or empty values reach IdentificationProperty.of as given.
     */
    public static BigqueryDatasetIdentifier of(String project, String dataset, String table) {
        return new BigqueryDatasetIdentifier(project, dataset, table);
    }
}

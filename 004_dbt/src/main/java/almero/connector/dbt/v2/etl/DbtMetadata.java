/*
 * Declares the dbt metadata properties the connector exposes. Six are string-valued and two hold
 * instants, each named by its display label. getAllMetadata gathers all eight into one set.
 */
package almero.connector.dbt.v2.etl;

import java.util.Set;

import almero.connector.property.InstantPropertyDefinition;
import almero.connector.property.PropertyDefinition;
import almero.connector.property.StringPropertyDefinition;

public final class DbtMetadata {
    public static final StringPropertyDefinition DBT_PROJECT_MD = new StringPropertyDefinition("Project");
    public static final StringPropertyDefinition DBT_TYPE_MD = new StringPropertyDefinition("Type");
    public static final StringPropertyDefinition DBT_DATABASE_MD = new StringPropertyDefinition("Database");
    public static final StringPropertyDefinition DBT_SCHEMA_MD = new StringPropertyDefinition("Schema");
    public static final StringPropertyDefinition DBT_PACKAGE_MD = new StringPropertyDefinition("Package");
    public static final StringPropertyDefinition DBT_OWNER_MD = new StringPropertyDefinition("Owner");
    public static final InstantPropertyDefinition DBT_LAST_MODIFIED_MD = new InstantPropertyDefinition("Last Modified");
    public static final InstantPropertyDefinition DBT_DOC_GENERATION_TIME_MD = new InstantPropertyDefinition("Doc Generation Time");

    /**
     * Returns a set of property definition referencing all the dbt metadata.
     *
     * @return all the dbt metadata known by this connector
     */
    public static Set<PropertyDefinition> getAllMetadata() {
        // Set.of gives an unmodifiable set and throws IllegalArgumentException on duplicate
        // elements. A constant added above is only reported as connector metadata if it is also
        // listed here.
        return Set.of(
                DBT_PROJECT_MD,
                DBT_TYPE_MD,
                DBT_DATABASE_MD,
                DBT_SCHEMA_MD,
                DBT_PACKAGE_MD,
                DBT_OWNER_MD,
                DBT_LAST_MODIFIED_MD,
                DBT_DOC_GENERATION_TIME_MD
        );
    }
}

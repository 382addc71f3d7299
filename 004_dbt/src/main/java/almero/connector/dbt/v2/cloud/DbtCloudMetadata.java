/*
 * Declares the property definitions reported by DbtCloudConnection.getProperties. Five are defined
 * here by display name, two SQL definitions are shared from CommonPropertyDefinitions, and one is
 * a creation instant. getAllMetadata exposes all eight as one set.
 */
package almero.connector.dbt.v2.cloud;

import java.util.Set;

import almero.connector.property.CommonPropertyDefinitions;
import almero.connector.property.InstantPropertyDefinition;
import almero.connector.property.LongTextPropertyDefinition;
import almero.connector.property.PropertyDefinition;
import almero.connector.property.StringPropertyDefinition;
import almero.connector.property.TagPropertyDefinition;

public class DbtCloudMetadata {
    public static final StringPropertyDefinition TYPE = new StringPropertyDefinition("Type");
    public static final StringPropertyDefinition PACKAGE = new StringPropertyDefinition("Package");
    public static final StringPropertyDefinition SQL_FILE_PATH = new StringPropertyDefinition("SQL File Path");
    public static final StringPropertyDefinition UNIQUE_ID = new StringPropertyDefinition("Unique ID");
    public static final StringPropertyDefinition ALIAS = new StringPropertyDefinition("Alias");
    public static final TagPropertyDefinition SQL_DIALECT = CommonPropertyDefinitions.SQL_QUERY_DIALECT;
    public static final LongTextPropertyDefinition SQL_QUERY = CommonPropertyDefinitions.SQL_QUERY;
    public static final InstantPropertyDefinition CREATED_AT = new InstantPropertyDefinition("Created At");

    public static Set<PropertyDefinition> getAllMetadata() {
        // Set.of returns an immutable set and throws IllegalArgumentException if any two of these
        // definitions are equal, so a new entry must differ from all the others.
        return Set.of(
                TYPE,
                PACKAGE,
                SQL_FILE_PATH,
                UNIQUE_ID,
                ALIAS,
                SQL_DIALECT,
                SQL_QUERY,
                CREATED_AT
        );
    }
}

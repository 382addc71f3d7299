/*
 * Stand-in for the catalog host's connector SDK (v2 API): property definitions shared by connectors.
 */
package almero.connector.property;

public final class CommonPropertyDefinitions {
    public static final LongTextPropertyDefinition SQL_QUERY = new LongTextPropertyDefinition("SQL Query");
    public static final TagPropertyDefinition SQL_QUERY_DIALECT = new TagPropertyDefinition("SQL Query dialect");

    private CommonPropertyDefinitions() {
    }
}

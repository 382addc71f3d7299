package almero.connector.dbt.v1.etl.json.manifest;

/**
 * Represents a Dbt resource reference from a <code>manifest.json</code> file.
 */
public interface ResourceRef {

    /**
     * @return database.
     */
    String getDatabase();

    /**
     * @return schema.
     */
    String getSchema();

    /**
     * @return name.
     */
    String getName();

    /**
     * @return alias.
     */
    String getAlias();

    /**
     * @return a reference human readable representation of the given object.
     */
    String resourceRef();

}

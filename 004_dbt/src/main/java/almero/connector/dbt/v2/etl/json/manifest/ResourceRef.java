package almero.connector.dbt.v2.etl.json.manifest;

public interface ResourceRef {

  String getDatabase();

  String getSchema();

  String getName();

  /**
   * May be null, as for source definitions.
   */
  String getAlias();

  /**
   * Returns a description of this resource made of its database, schema, name and alias.
   *
   * @return the resource reference.
   */
  String resourceRef();
}

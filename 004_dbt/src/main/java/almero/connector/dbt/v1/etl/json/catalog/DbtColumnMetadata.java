package almero.connector.dbt.v1.etl.json.catalog;

/**
 * A column entry of catalog.json. None of its keys is read.
 */
public class DbtColumnMetadata {
}

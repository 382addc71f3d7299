package almero.connector.dbt.v1.etl.json.catalog;

/**
 * The metadata of a table in catalog.json. Only the owner is read; other keys are ignored.
 */
public class DbtTableMetadata {

    private String owner;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}

/*
 * Stand-in for the catalog host's connector SDK (v2 API): identifies a data source (a database
 * server, a dbt cloud host) by its properties; items in it are referred to through it.
 */
package almero.connector.common;

import java.util.List;

public class DataSourceIdentifier {

    private final List<IdentificationProperty> properties;

    protected DataSourceIdentifier(IdentificationProperty... properties) {
        this.properties = List.of(properties);
    }

    public List<IdentificationProperty> getProperties() {
        return properties;
    }

    /** A reference to the item of this data source. */
    public ItemReference toItemReference(ItemIdentifier itemIdentifier) {
        return ItemReference.of(this, itemIdentifier);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return properties.equals(((DataSourceIdentifier) o).properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + properties;
    }
}

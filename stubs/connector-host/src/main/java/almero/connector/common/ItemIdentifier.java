/*
 * Stand-in for the catalog host's connector SDK (v2 API): identifies an item by its properties.
 */
package almero.connector.common;

import java.util.List;

public class ItemIdentifier {

    private final List<IdentificationProperty> properties;

    protected ItemIdentifier(IdentificationProperty... properties) {
        this.properties = List.of(properties);
    }

    public static ItemIdentifier of(IdentificationProperty... properties) {
        return new ItemIdentifier(properties);
    }

    public List<IdentificationProperty> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemIdentifier)) return false;
        return properties.equals(((ItemIdentifier) o).properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}

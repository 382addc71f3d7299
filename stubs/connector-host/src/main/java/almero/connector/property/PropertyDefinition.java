/*
 * Stand-in for the catalog host's connector SDK (v2 API): a named property items may carry. Each
 * definition is its own property, so equality is identity.
 */
package almero.connector.property;

public abstract class PropertyDefinition {

    private final String name;

    protected PropertyDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

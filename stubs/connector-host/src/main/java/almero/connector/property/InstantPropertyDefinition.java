/*
 * Stand-in for the catalog host's connector SDK (v2 API): a property whose values are Instant.
 */
package almero.connector.property;

public class InstantPropertyDefinition extends PropertyDefinition {

    public InstantPropertyDefinition(String name) {
        super(name);
    }
}

/*
 * Stand-in for the catalog host's connector SDK (v2 API): a property whose values are String.
 */
package almero.connector.property;

public class StringPropertyDefinition extends PropertyDefinition {

    public StringPropertyDefinition(String name) {
        super(name);
    }
}

/*
 * Stand-in for the catalog host's connector SDK (v2 API): a property whose values are String.
 */
package almero.connector.property;

public class LongTextPropertyDefinition extends PropertyDefinition {

    public LongTextPropertyDefinition(String name) {
        super(name);
    }
}

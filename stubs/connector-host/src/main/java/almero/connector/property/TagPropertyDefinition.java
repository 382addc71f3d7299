/*
 * Stand-in for the catalog host's connector SDK (v2 API): a property whose values are String[].
 */
package almero.connector.property;

public class TagPropertyDefinition extends PropertyDefinition {

    public TagPropertyDefinition(String name) {
        super(name);
    }
}

/*
 * Stand-in for the catalog host's connector SDK (v2 API): collects property values; a null value
 * leaves the property unset.
 */
package almero.connector.property;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PropertiesBuilder {

    private final Map<PropertyDefinition, Object> values = new LinkedHashMap<>();

    private PropertiesBuilder() {
    }

    public static PropertiesBuilder create() {
        return new PropertiesBuilder();
    }

    public PropertiesBuilder put(StringPropertyDefinition definition, String value) {
        return set(definition, value);
    }

    public PropertiesBuilder put(LongTextPropertyDefinition definition, String value) {
        return set(definition, value);
    }

    public PropertiesBuilder put(InstantPropertyDefinition definition, Instant value) {
        return set(definition, value);
    }

    public PropertiesBuilder put(TagPropertyDefinition definition, String[] value) {
        return set(definition, value);
    }

    private PropertiesBuilder set(PropertyDefinition definition, Object value) {
        if (value != null) {
            values.put(definition, value);
        } else {
            values.remove(definition);
        }
        return this;
    }

    public Properties build() {
        return new Properties(values);
    }
}

/*
 * Stand-in for the catalog host's connector SDK (v2 API): the property values of one item.
 */
package almero.connector.property;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class Properties {

    private final Map<PropertyDefinition, Object> values;

    Properties(Map<PropertyDefinition, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** The value of the property (String, Instant or String[]), or null when unset. */
    public Object get(PropertyDefinition definition) {
        return values.get(definition);
    }

    @Override
    public String toString() {
        return values.entrySet().stream()
                .map(e -> e.getKey() + "=" + (e.getValue() instanceof String[] ? Arrays.toString((String[]) e.getValue()) : e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
    }
}

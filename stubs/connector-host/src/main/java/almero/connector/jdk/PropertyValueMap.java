/*
 * Stand-in for the catalog host SDK's PropertyValueMap: values keyed by their definition, used both
 * for a connection's settings (get, getRequired) and for an item's technical metadata (put).
 * A null value is not stored, so the property stays absent.
 */
package almero.connector.jdk;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import almero.connector.ConnectorConfigurationException;
import almero.connector.source.InstantSourceTechnicalMetadata;
import almero.connector.source.LongTextSourceTechnicalMetadata;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceProperty;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;

public final class PropertyValueMap {

    private final Map<SourceProperty, Object> values = new LinkedHashMap<>();

    public static PropertyValueMap create() {
        return new PropertyValueMap();
    }

    public PropertyValueMap put(SourceConnectionConfigurationProperty property, String value) {
        return store(property, value);
    }

    public PropertyValueMap put(StringSourceTechnicalMetadata metadata, String value) {
        return store(metadata, value);
    }

    public PropertyValueMap put(LongTextSourceTechnicalMetadata metadata, String value) {
        return store(metadata, value);
    }

    public PropertyValueMap put(InstantSourceTechnicalMetadata metadata, Instant value) {
        return store(metadata, value);
    }

    public PropertyValueMap put(TagsSourceTechnicalMetadata metadata, List<TagValue> value) {
        return store(metadata, value == null ? null : List.copyOf(value));
    }

    public Optional<String> get(SourceConnectionConfigurationProperty property) {
        return Optional.ofNullable((String) values.get(property));
    }

    public String getRequired(SourceConnectionConfigurationProperty property) {
        return get(property).orElseThrow(() -> new ConnectorConfigurationException(property, "is required"));
    }

    private PropertyValueMap store(SourceProperty property, Object value) {
        if (value != null) {
            values.put(property, value);
        }
        return this;
    }

    @Override
    public String toString() {
        return values.entrySet().stream()
                .map(e -> e.getKey().label() + "=" + e.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }
}

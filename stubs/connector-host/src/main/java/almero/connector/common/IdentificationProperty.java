/*
 * Stand-in for the catalog host's connector SDK (v2 API): one key/value part of an identifier.
 */
package almero.connector.common;

import java.util.Objects;

public final class IdentificationProperty {

    private final String key;
    private final String value;

    private IdentificationProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static IdentificationProperty of(String key, String value) {
        return new IdentificationProperty(Objects.requireNonNull(key), value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IdentificationProperty)) return false;
        IdentificationProperty that = (IdentificationProperty) o;
        return key.equals(that.key) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}

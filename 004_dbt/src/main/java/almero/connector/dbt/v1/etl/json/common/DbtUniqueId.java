/*
 * Value type for dotted unique ids, split into resource type, package, optional source name and
 * resource name. The factory parses text, toString rebuilds it and also serves as Jackson output,
 * so ids round-trip through JSON. Equality and hashing cover all four parts, which lets ids key
 * the catalog maps, and getType maps the raw type onto the enum with an unknown fallback.
 */
package almero.connector.dbt.v1.etl.json.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.dbt.v1.etl.json.manifest.DbtResourceType;

public final class DbtUniqueId {

    private final String resourceType;
    private final String packageName;
    private final String resourceName;
    /**
     * Non-null only for ids whose first segment is the source type when parsed by the factory.
     */
    @Nullable
    private final String sourceName;

    /**
     * Arguments take the source name before the resource name, unlike the field order, and nothing
     * is validated.
     */
    public DbtUniqueId(String resourceType, String packageName, @Nullable String sourceName, String resourceName) {
        this.resourceType = resourceType;
        this.packageName = packageName;
        this.resourceName = resourceName;
        this.sourceName = sourceName;
    }

    /**
     * Jackson reads ids through this factory. Fewer than three segments throws
     * IllegalArgumentException. Extra segments stay in the resource name, so "model.pkg.a.b" gets
     * resource name "a.b" and prints back as "model.pkg.a.b".
     */
    @JsonCreator
    public static DbtUniqueId of(String id) {
        // String.split drops trailing empty strings, so "model.pkg." gives two segments and is
        // rejected below.
        final @NotNull String[] segments = id.split("\\.");

        if (segments.length < 3) {
            throw new IllegalArgumentException("Invalid DbtUniqueId '" + id + "'");
        }

        // Source ids carry an extra source name segment: source.package.source_name.resource_name
        if (DbtResourceType.source.toString().equals(segments[0])) {
            if (segments.length < 4) {
                throw new IllegalArgumentException("Invalid DbtUniqueId '" + id + "'");
            }
            return new DbtUniqueId(segments[0], segments[1], segments[2], segments[3]);
        } else {
            // The offset skips the first two segments and their two dots, e.g.
            // "test.my_pkg.not_null_x" gives 4 + 6 + 2 = 12 and resource name "not_null_x".
            return new DbtUniqueId(segments[0], segments[1], null, id.substring(segments[0].length() + segments[1].length() + 2));
        }

    }

    @Override
    @JsonValue
    public String toString() {
        // Source name presence picks the four-part source form over the three-part form.
        if (sourceName != null) {
            return String.join(".", resourceType, packageName, sourceName, resourceName);
        } else {
            return String.join(".", resourceType, packageName, resourceName);
        }
    }

    public DbtResourceType getType() {
        // Only reachable through the public constructor, since the factory always sets a type.
        if (resourceType == null) {
            return DbtResourceType.unknown;
        }

        try {
            // valueOf needs an exact, case-sensitive constant name; anything else falls back to
            // unknown.
            return DbtResourceType.valueOf(resourceType);
        } catch (IllegalArgumentException e) {
            return DbtResourceType.unknown;
        }
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DbtUniqueId that = (DbtUniqueId) o;
        return Objects.equals(resourceType, that.resourceType) &&
                Objects.equals(packageName, that.packageName) &&
                Objects.equals(resourceName, that.resourceName) &&
                Objects.equals(sourceName, that.sourceName);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields compared in equals, keeping the two consistent.
        return Objects.hash(resourceType, packageName, resourceName, sourceName);
    }
}

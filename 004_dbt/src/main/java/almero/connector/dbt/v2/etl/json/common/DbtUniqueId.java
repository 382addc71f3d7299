package almero.connector.dbt.v2.etl.json.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.dbt.v2.etl.json.manifest.DbtResourceType;

/**
 * Read from and written back to the dot-separated id string, so it round-trips through JSON. Two
 * ids are equal only when all four parts match, including sourceName.
 */
public final class DbtUniqueId {

  private final String resourceType;
  private final String packageName;
  private final String resourceName;

  @Nullable private final String sourceName;

  /**
   * Constructor for a dbt unique id. A dbt unique id should contain the resource type, the name of
   * the project, the name of the resource, and if the resource is a source, the name of the source
   * in that order. Normally, this information is separated by '.'
   *
   * <p>Example: model.jaffle_shop.customers source.jaffle_shop.jaffle_shop.customers
   *
   * @param resourceType the name of the resource type (model, seed, source etc)
   * @param packageName the name of the package that defined the resource
   * @param sourceName if the resource is a source, defines the name of the source
   * @param resourceName the name of the resource
   */
  public DbtUniqueId(
      String resourceType,
      String packageName,
      @Nullable String sourceName,
      String resourceName) {
    this.resourceType = resourceType;
    this.packageName = packageName;
    this.resourceName = resourceName;
    this.sourceName = sourceName;
  }

  @JsonCreator
  public static DbtUniqueId of(String id) {
    // The split is on a literal dot, so "model.jaffle_shop.customers" gives three segments.
    @NotNull String[] segments = id.split("\\.");
    if (segments.length < 3) {
      throw new IllegalArgumentException("Invalid DbtUniqueId '" + id + "'");
    }
    // Only a source id has the extra source-name segment, which is the third of four.
    if (DbtResourceType.source.toString().equals(segments[0])) {
      // ['source', 'adventure_works', 'agile_methodology', 'person_source']
      return new DbtUniqueId(segments[0], segments[1], segments[2], segments[3]);
    }
    // example: ['model', 'jaffle_shop' 'customers']
    return new DbtUniqueId(
        segments[0],
        segments[1],
        null,
        id.substring(segments[0].length() + segments[1].length() + 2));
  }

  @Override
  @JsonValue
  public String toString() {
    // Matches of(): the source name is written only when present, so parsing this output gives an
    // equal id.
    if (sourceName != null) {
      return String.join(".", resourceType, packageName, sourceName, resourceName);
    } else {
      return String.join(".", resourceType, packageName, resourceName);
    }
  }

  /**
   * Never throws. A null or unrecognised type name maps to unknown, and names are matched
   * case-sensitively against the enum constants.
   */
  public DbtResourceType getType() {
    if (resourceType == null) {
      return DbtResourceType.unknown;
    }
    try {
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
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DbtUniqueId that = (DbtUniqueId) o;
    return Objects.equals(resourceType, that.resourceType)
        && Objects.equals(packageName, that.packageName)
        && Objects.equals(resourceName, that.resourceName)
        && Objects.equals(sourceName, that.sourceName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(resourceType, packageName, resourceName, sourceName);
  }
}

/*
 * Models a whole profiles file as one config block plus any number of named profiles. Jackson
 * fills config from the config key and hands every other top-level key to putProfile. On writing,
 * the any-getter emits each map entry as a top-level key beside config.
 */
package almero.connector.dbt.v2.etl.json.profile;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * The dbt profiles.yml file has dynamic entries, one per profile name. See {@link #putProfile(String,
 * DbtProfile)}
 */
public class DbtProfileMap {
  // -- ATTRIBUTES
  @JsonProperty("config")
  private DbtConfig config;

  /**
   * Excluded as a property of its own, so its entries are written flat rather than under a
   * profileMap key.
   */
  @JsonIgnore private final Map<String, DbtProfile> profileMap = new HashMap<>();

  // -- METHODS
  @JsonAnyGetter
  public Map<String, DbtProfile> getProfileMap() {
    // Returns the live map, so changes made by a caller alter this object.
    return profileMap;
  }

  /**
   * A repeated profile name replaces the earlier entry, since HashMap.put overwrites.
   */
  @JsonAnySetter
  public void putProfile(String name, DbtProfile profile) {
    profileMap.put(name, profile);
  }

  /**
   * Returns null when no profile has this name.
   */
  public DbtProfile getProfile(String name) {
    return profileMap.get(name);
  }

  // -- GETTERS & SETTERS
  public DbtConfig getConfig() {
    return config;
  }

  public void setConfig(DbtConfig config) {
    this.config = config;
  }

  // -- EQUALS & HASHCODE
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DbtProfileMap that = (DbtProfileMap) o;
    return Objects.equals(config, that.config) && Objects.equals(profileMap, that.profileMap);
  }

  @Override
  public int hashCode() {
    return Objects.hash(config, profileMap);
  }

  // -- METHODS
  @Override
  public String toString() {
    return new StringJoiner(", ", DbtProfileMap.class.getSimpleName() + "[", "]")
        .add("config=" + config)
        .add("profileMap=" + profileMap)
        .toString();
  }
}

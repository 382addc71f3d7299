/*
 * Models a profiles document in which the config key is a fixed property and every other top-level
 * key names a profile.
 */
package almero.connector.dbt.v1.etl.json.profile;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

public class DbtProfileMap {

    @JsonProperty("config")
    private DbtConfig config;

    /**
     * Ignored as a named property; the any-getter and any-setter below carry its entries instead,
     * so it never appears under a profileMap key.
     */
    @JsonIgnore
    private final Map<String, DbtProfile> profileMap = new HashMap<>();

    /**
     * Returns the live map, so profiles serialize as sibling top-level keys next to config, and
     * caller changes affect this object.
     */
    @JsonAnyGetter
    public Map<String, DbtProfile> getProfileMap() {
        return profileMap;
    }

    @JsonAnySetter
    public void putProfile(String name, DbtProfile profile) {
        // A repeated profile name overwrites the earlier entry.
        profileMap.put(name, profile);
    }

    public DbtProfile getProfile(String name) {
        // Returns null when no profile has that name.
        return profileMap.get(name);
    }

    public DbtConfig getConfig() {
        return config;
    }

    public void setConfig(DbtConfig config) {
        this.config = config;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DbtProfileMap that = (DbtProfileMap) o;
        return Objects.equals(config, that.config) && Objects.equals(profileMap, that.profileMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(config, profileMap);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DbtProfileMap.class.getSimpleName() + "[", "]")
            .add("config=" + config)
            .add("profileMap=" + profileMap)
            .toString();
    }
}

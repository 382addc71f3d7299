package almero.connector.dbt.v1.etl.json.manifest;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <code>DbtNodeConfig</code>.
 */
public final class DbtNodeConfig {

    /**
     * Default config.
     */
    public static final DbtNodeConfig DEFAULT = new DbtNodeConfig(true, "view");

    /**
     * Immutable, so every node without its own config can share the one DEFAULT instance.
     */
    private final boolean enabled;
    private final String materialized;

    /**
     * Construct a <code>DbtNodeConfig</code>.
     *
     * @param enabled whether the model is enabled.
     * @param materialized materialized type.
     */
    public DbtNodeConfig(@JsonProperty("enabled") boolean enabled, @JsonProperty("materialized") String materialized) {
        // Jackson calls this constructor with the two named JSON properties.
        this.enabled = enabled;
        this.materialized = materialized;
    }

    /**
     * @return whether the model is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return materialized type.
     */
    public String getMaterialized() {
        return materialized;
    }

}

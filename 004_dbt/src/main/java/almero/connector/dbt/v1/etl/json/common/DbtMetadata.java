/*
 * Header metadata attached to the JSON documents: schema and tool version strings, generation
 * time, adapter type and invocation id. Each field maps to a snake_case key through JsonProperty,
 * and the plain getters and setters let Jackson populate an instance field by field. Version and
 * id values stay as raw strings with no parsing or validation.
 */
package almero.connector.dbt.v1.etl.json.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

public class DbtMetadata {

    @JsonProperty("dbt_schema_version")
    private String dbtSchemaVersion;

    @JsonProperty("dbt_version")
    private String dbtVersion;

    /**
     * Reading an Instant needs the ObjectMapper to support java.time types, usually by registering
     * Jackson's JavaTimeModule; without it, deserializing this field fails.
     */
    @JsonProperty(value = "generated_at")
    private Instant generatedAt;

    @JsonProperty(value = "adapter_type")
    private String adapterType;

    @JsonProperty(value = "invocation_id")
    private String invocationId;

    public String getDbtSchemaVersion() {
        return dbtSchemaVersion;
    }

    public void setDbtSchemaVersion(String dbtSchemaVersion) {
        this.dbtSchemaVersion = dbtSchemaVersion;
    }

    public String getDbtVersion() {
        return dbtVersion;
    }

    public void setDbtVersion(String dbtVersion) {
        this.dbtVersion = dbtVersion;
    }

    public Instant getGeneratedAt() {
        return generatedAt;
    }

    public void setGeneratedAt(Instant generatedAt) {
        this.generatedAt = generatedAt;
    }

    public String getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(String adapterType) {
        this.adapterType = adapterType;
    }

    public String getInvocationId() {
        return invocationId;
    }

    public void setInvocationId(String invocationId) {
        this.invocationId = invocationId;
    }
}

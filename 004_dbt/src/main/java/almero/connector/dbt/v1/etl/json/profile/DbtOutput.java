package almero.connector.dbt.v1.etl.json.profile;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * One output of a dbt profile. Its "type" key picks the class: the JDBC warehouses read as
 * JdbcOutput, snowflake and bigquery as their own outputs, any other type as OtherOutput.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = OtherOutput.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = JdbcOutput.class, names = {"postgres", "redshift", "sqlserver", "oracle"}),
    @JsonSubTypes.Type(value = SnowflakeOutput.class, name = "snowflake"),
    @JsonSubTypes.Type(value = BigQueryOutput.class, name = "bigquery")
})
public abstract class DbtOutput {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Subclasses cast after this check, so it must reject null and other classes.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(type, ((DbtOutput) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type);
    }
}

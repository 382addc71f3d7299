/*
 * One dbt profile: the target name and its outputs, built immutably by Jackson through the Lombok
 * builder.
 */
package almero.connector.dbt.v1.etl.json.profile;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Builder
@Value
@JsonDeserialize(builder = DbtProfile.DbtProfileBuilder.class)
public class DbtProfile {
    String target;
    /**
     * Keyed by output name; each value's class follows its type key.
     */
    Map<String, DbtOutput> outputs;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class DbtProfileBuilder {}
}

package almero.connector.dbt.v2.cloud.extraction.model.artifacts;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import almero.connector.commons.log.SimpleLogger;

/**
 * Reads a node map one entry at a time, so a node that fails to bind is logged and dropped instead
 * of failing the whole map.
 */
public class SafeNodeMapDeserializer extends JsonDeserializer<Map<String, Node>> {
    private static final SimpleLogger log = SimpleLogger.of(SafeNodeMapDeserializer.class);

    @Override
    public Map<String, Node> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        if (p.currentToken() != JsonToken.START_OBJECT) {
            // We should be on a map element
            ctxt.reportWrongTokenException(handledType(), JsonToken.START_OBJECT, "Expected START_OBJECT token for nodes map");

            // Return an empty map if we can't process the input
            return new HashMap<>();
        }

        Map<String, Node> result = new HashMap<>();
        // The parser's codec must be an ObjectMapper; reusing it gives each node the same
        // configuration.
        ObjectMapper mapper = (ObjectMapper) p.getCodec();

        while(p.nextToken() != JsonToken.END_OBJECT){
            // Each pass starts on a field name, and the following token is that entry's value.
            String fieldName = p.getCurrentName();
            JsonToken token = p.nextToken();

            if(token == JsonToken.START_OBJECT){
                try {
                    // On success this consumes the whole node object, so the loop continues at the
                    // next key.
                    Node node = mapper.readValue(p, Node.class);
                    result.put(fieldName, node);
                } catch (Exception e){
                    log.entry("dbt_cloud_manifest_node_not_found")
                            .with("node", fieldName)
                        .error(e);

                    p.skipChildren();
                }
            } else {
                log.entry("dbt_cloud_manifest_node_not_found")
                    .with("node", fieldName)
                .warn();

                // Values that are not objects, such as null, leave no entry for their key.
                p.skipChildren();
            }
        }

        // Only parsed nodes are present; a failed key is absent, never mapped to null.
        return result;
    }
}

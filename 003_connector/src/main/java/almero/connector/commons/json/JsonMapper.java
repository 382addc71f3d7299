/*
 * Reads JSON files into model classes with one shared Jackson mapper. Unknown properties are
 * ignored; the file's JSON null reads as null.
 */
package almero.connector.commons.json;

import java.io.IOException;
import java.nio.file.Path;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonMapper {
    private static final JsonMapper INSTANCE = new JsonMapper(new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false));

    private final ObjectMapper mapper;

    private JsonMapper(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public static JsonMapper of() {
        return INSTANCE;
    }

    public <T> T readFromFile(Path file, Class<T> type) throws IOException {
        return mapper.readValue(file.toFile(), type);
    }
}

/*
 * FsClient of the local file system. Both readers share the mapper settings the catalog models
 * need: unknown properties are ignored, java.time types are read, and an unknown enum value reads
 * as the enum's @JsonEnumDefaultValue. A file that exists but can't be read or parsed throws
 * UncheckedIOException.
 */
package almero.connector.commons.fsclient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Optional;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

public class FileFsClient implements FsClient {
    private static final SimpleLogger log = SimpleLogger.of(FileFsClient.class);

    /**
     * Two mappers get the same settings, one reading JSON and one reading YAML through
     * YAMLFactory, and each client instance builds its own pair.
     */
    private final ObjectMapper jsonMapper = configure(new ObjectMapper());
    private final ObjectMapper yamlMapper = configure(new ObjectMapper(new YAMLFactory()));

    private static ObjectMapper configure(ObjectMapper mapper) {
        // registerModule and configure return the mapper they are called on, so this chain
        // configures the argument and hands it back.
        return mapper.registerModule(new JavaTimeModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);
    }

    private static Path path(FsUrl url) {
        // Only a FileFsUrl is accepted, and any other FsUrl fails the cast with
        // ClassCastException; CompositeFsClient sends only FILE urls here.
        return ((FileFsUrl) url).path();
    }

    @Override
    public Stream<FsPath> listFiles(TracingContext ctx, FsUrl root) {
        final Path rootPath = path(root);
        log.entry("fs_list_files").context(ctx).with("root", root).debug();
        try {
            // Files.walk also yields the root and the folders, which the filter drops. The stream
            // is lazy and keeps directories open until closed, and an IOException met while
            // walking comes out of the stream as UncheckedIOException.
            return Files.walk(rootPath)
                    .filter(Files::isRegularFile)
                    .map(file -> {
                        final var segments = new ArrayList<String>();
                        // Relative to the root: root /data and file /data/a/b.yml give the
                        // segments ["a", "b.yml"], so resolving that FsPath against root finds the
                        // file again.
                        rootPath.relativize(file).forEach(segment -> segments.add(segment.toString()));
                        return FsPath.of(segments);
                    });
        } catch (IOException e) {
            // Only a failure to start the walk is thrown here, such as a root that does not exist.
            throw new UncheckedIOException("Can't list files of " + root, e);
        }
    }

    @Override
    public <T> Optional<T> readYamlFile(TracingContext ctx, FsUrl url, Class<T> type) {
        // A missing file and a document that reads as null both give an empty Optional.
        return Optional.ofNullable(read(ctx, yamlMapper, url, type));
    }

    @Override
    public <T> T readJsonBlob(TracingContext ctx, FsUrl url, Class<T> type) {
        // The null from read passes through unchanged when the file is missing.
        return read(ctx, jsonMapper, url, type);
    }

    private <T> T read(TracingContext ctx, ObjectMapper mapper, FsUrl url, Class<T> type) {
        final Path file = path(url);
        // A missing path and a folder both count as not found; this is logged at debug level only
        // and answered with null, not an exception.
        if (!Files.isRegularFile(file)) {
            log.entry("fs_file_not_found").context(ctx).with("url", url).debug();
            return null;
        }
        try {
            return mapper.readValue(file.toFile(), type);
        } catch (IOException e) {
            // Jackson parse and mapping errors are IOExceptions too, so a malformed file also ends
            // up here, wrapped with the url.
            throw new UncheckedIOException("Can't read " + url, e);
        }
    }

    @Override
    public void close() {
        // nothing is held open between calls
    }
}

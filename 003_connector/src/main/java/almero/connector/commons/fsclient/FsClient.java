/*
 * Reads files of one or more file systems. Paths listed are relative to the listed root, so they
 * can be resolved against it again.
 */
package almero.connector.commons.fsclient;

import java.util.Optional;
import java.util.stream.Stream;

import almero.connector.commons.log.TracingContext;

public interface FsClient extends AutoCloseable {

    /** Every regular file under the root, at any depth, relative to the root. Close the stream. */
    Stream<FsPath> listFiles(TracingContext ctx, FsUrl root);

    /** The YAML file read as the given type; empty when there is no such file. */
    <T> Optional<T> readYamlFile(TracingContext ctx, FsUrl url, Class<T> type);

    /** The JSON file read as the given type; null when there is no such file. */
    <T> T readJsonBlob(TracingContext ctx, FsUrl url, Class<T> type);

    @Override
    void close();
}

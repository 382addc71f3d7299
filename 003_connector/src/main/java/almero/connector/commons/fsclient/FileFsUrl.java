/*
 * A location on the local file system.
 */
package almero.connector.commons.fsclient;

import java.nio.file.Path;
import java.util.Objects;

public final class FileFsUrl extends FsUrl {

    private final Path path;

    private FileFsUrl(Path path) {
        this.path = path;
    }

    public static FileFsUrl of(Path path) {
        // Made absolute and normalized once, so "a/../b" and "b" from the same working directory
        // give equal urls.
        return new FileFsUrl(path.toAbsolutePath().normalize());
    }

    Path path() {
        return path;
    }

    @Override
    public FsName fsName() {
        return FsName.FILE;
    }

    @Override
    public FsUrl resolve(FsPath relative) {
        Path resolved = path;
        // Segments are resolved one at a time and not normalized again, so /data with ["a", ".."]
        // stays /data/a/.., which is not equal to /data.
        for (String segment : relative.segments()) {
            resolved = resolved.resolve(segment);
        }
        return new FileFsUrl(resolved);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileFsUrl && path.equals(((FileFsUrl) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }

    @Override
    public String toString() {
        return path.toUri().toString();
    }
}

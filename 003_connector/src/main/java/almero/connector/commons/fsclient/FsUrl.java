/*
 * The location of a file or folder on one of the supported file systems. parse accepts a
 * "file:" URI or a plain local path; any other scheme is refused with IllegalArgumentException.
 */
package almero.connector.commons.fsclient;

import java.net.URI;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.regex.Pattern;

public abstract class FsUrl {

    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*):.*");

    public static FsUrl parse(String url) {
        if (url == null || url.isBlank()) {
            throw new IllegalArgumentException("Empty file system url");
        }
        final var matcher = SCHEME.matcher(url);
        try {
            if (matcher.matches() && matcher.group(1).length() > 1) {
                if (!"file".equalsIgnoreCase(matcher.group(1))) {
                    throw new IllegalArgumentException("Unsupported file system '" + matcher.group(1) + "' in url '" + url + "'");
                }
                return FileFsUrl.of(Path.of(URI.create(url)));
            }
            return FileFsUrl.of(Path.of(url));
        } catch (InvalidPathException | FileSystemNotFoundException e) {
            throw new IllegalArgumentException("Invalid url '" + url + "': " + e.getMessage(), e);
        }
    }

    public abstract FsName fsName();

    /** The location of the given path, relative to this one. */
    public abstract FsUrl resolve(FsPath path);

    /** The location of the given '/'-separated relative path, relative to this one. */
    public FsUrl resolve(String path) {
        return resolve(FsPath.of(path));
    }
}

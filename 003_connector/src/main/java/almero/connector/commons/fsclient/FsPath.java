/*
 * A path relative to a root FsUrl, as a list of segments. Paths are ordered segment by segment,
 * so a folder comes right before the folders nested in it ("a" < "a/b" < "a-b"), and
 * isPrefixOf compares whole segments ("a" is a prefix of "a/b", not of "ab").
 */
package almero.connector.commons.fsclient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class FsPath implements Comparable<FsPath> {

    private final List<String> segments;

    private FsPath(List<String> segments) {
        this.segments = List.copyOf(segments);
    }

    /** The path of a '/'-separated string; empty segments are dropped, "" is the root. */
    public static FsPath of(String path) {
        final List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return new FsPath(segments);
    }

    static FsPath of(List<String> segments) {
        return new FsPath(segments);
    }

    List<String> segments() {
        return segments;
    }

    /** The last segment; empty for the root. */
    public Optional<String> name() {
        return segments.isEmpty() ? Optional.empty() : Optional.of(segments.get(segments.size() - 1));
    }

    /** The path without its last segment; empty for the root. */
    public Optional<FsPath> parent() {
        return segments.isEmpty() ? Optional.empty() : Optional.of(new FsPath(segments.subList(0, segments.size() - 1)));
    }

    public boolean isPrefixOf(FsPath other) {
        return other.segments.size() >= segments.size() && other.segments.subList(0, segments.size()).equals(segments);
    }

    public FsPath resolve(String path) {
        final List<String> joined = new ArrayList<>(segments);
        joined.addAll(of(path).segments);
        return new FsPath(joined);
    }

    /** The '/'-separated form, "" for the root. */
    public String path() {
        return String.join("/", segments);
    }

    @Override
    public int compareTo(FsPath other) {
        final int common = Math.min(segments.size(), other.segments.size());
        for (int i = 0; i < common; i++) {
            final int c = segments.get(i).compareTo(other.segments.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(segments.size(), other.segments.size());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FsPath && segments.equals(((FsPath) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return path();
    }
}

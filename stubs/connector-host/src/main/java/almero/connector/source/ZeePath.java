/*
 * Stand-in for the catalog host SDK's ZeePath: the path identifying an item in the catalog, a list
 * of segments. value() joins them with '/'; escapedValue() first writes a '/' inside a segment as
 * backslash-slash, so parse(escapedValue()) gives back the same segments.
 */
package almero.connector.source;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public record ZeePath(List<String> segments) {

    public ZeePath {
        segments = List.copyOf(segments);
    }

    public String value() {
        return String.join("/", segments);
    }

    public String escapedValue() {
        return segments.stream().map(s -> s.replace("/", "\\/")).collect(Collectors.joining("/"));
    }

    /**
     * Reads an escaped value back: splits on slashes not preceded by a backslash.
     */
    public static ZeePath parse(String escapedValue) {
        if (escapedValue.isEmpty()) {
            return new ZeePath(List.of());
        }
        return new ZeePath(Arrays.stream(escapedValue.split("(?<!\\\\)/", -1))
                .map(s -> s.replace("\\/", "/"))
                .collect(Collectors.toList()));
    }

    @Override
    public String toString() {
        return escapedValue();
    }
}

/*
 * Builds zeepaths and the values derived from them: a zeepath from its segments, the inventory
 * entry for a path, and the escaped native path of a slash-separated file path.
 */
package almero.connector.commons.zeepath;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

public final class ZeePaths {

    private ZeePaths() {
    }

    public static ZeePath zeePath(List<String> segments) {
        return new ZeePath(segments);
    }

    public static SourcePath sourcePath(ZeePath path, String name) {
        return new SourcePath(path, name);
    }

    /**
     * Empty segments (leading, doubled or trailing slashes) are dropped, e.g. /proj/model.a gives
     * proj/model.a.
     */
    public static String nativePath(String path) {
        return zeePath(Arrays.stream(path.split("/"))
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList())).escapedValue();
    }
}

/*
 * A descriptor file found by FileFinder and the folder it was searched from; relativePath is the
 * file's path relative to that folder (e.g. sales/orders.almero).
 */
package almero.connector.zdf.model;

import java.nio.file.Path;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(staticName = "of")
public class FileRef {
    Path path;
    Path base;

    public String relativePath() {
        return base.relativize(path).toString();
    }
}

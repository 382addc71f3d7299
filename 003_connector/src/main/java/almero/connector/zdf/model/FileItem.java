/*
 * A descriptor item together with the file it was read from.
 */
package almero.connector.zdf.model;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(staticName = "of")
public class FileItem<T> {
    T item;
    FileRef fileRef;
}

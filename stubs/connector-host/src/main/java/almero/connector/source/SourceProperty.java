/*
 * Stand-in for the common supertype of the catalog host SDK's connection settings and technical
 * metadata definitions: each has a fixed id and a display label. Keys of PropertyValueMap.
 */
package almero.connector.source;

import java.util.UUID;

public interface SourceProperty {

    UUID id();

    String label();
}

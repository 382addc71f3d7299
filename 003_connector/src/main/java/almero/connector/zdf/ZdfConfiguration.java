/*
 * Declares the folder path connection setting, a string read under key connection.path with a
 * fixed identifier and label.
 */
package almero.connector.zdf;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public class ZdfConfiguration {
    public static final StringSourceConnectionConfigurationProperty FOLDER_PATH_CONF = ConnectorBuilders.stringConfig(UUID.fromString("f6d3eb3c-4c0a-486a-b120-08e5d2aeee5e"), ConfigPropertyKey.of("connection.path"), "Folder path");
}

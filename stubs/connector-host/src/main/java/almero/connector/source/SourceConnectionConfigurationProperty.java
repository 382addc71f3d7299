/*
 * Stand-in for the catalog host SDK's connection setting definition: a setting of the connection
 * form, read from the key it is stored under.
 */
package almero.connector.source;

import almero.connector.config.ConfigPropertyKey;

public interface SourceConnectionConfigurationProperty extends SourceProperty {

    ConfigPropertyKey key();
}

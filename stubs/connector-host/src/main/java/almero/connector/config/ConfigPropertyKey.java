/*
 * Stand-in for the catalog host SDK's ConfigPropertyKey: the key under which a connection setting
 * is stored (e.g. connection.path).
 */
package almero.connector.config;

public record ConfigPropertyKey(String name) {

    public static ConfigPropertyKey of(String name) {
        return new ConfigPropertyKey(name);
    }
}

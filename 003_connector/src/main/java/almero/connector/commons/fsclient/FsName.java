/*
 * The file systems an FsUrl can name. Connectors only enable the ones their settings refer to.
 */
package almero.connector.commons.fsclient;

public enum FsName {
    FILE
}

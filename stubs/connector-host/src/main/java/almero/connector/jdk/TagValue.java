/*
 * Stand-in for the catalog host SDK's TagValue: one value of a tags-typed technical metadata.
 */
package almero.connector.jdk;

public record TagValue(String value) {
}

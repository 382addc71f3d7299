/*
 * Stand-in for the catalog host SDK's SourceContactRelation: a person tied to an item in a role.
 * Built by ConnectorBuilders.contact.
 */
package almero.connector.source;

public record SourceContactRelation(String role, String email, String firstName, String lastName) {
}

/*
 * Stand-in for the catalog host SDK's ConnectorId: the id a connector is registered under
 * (e.g. zdf-dataset); the runner selects connectors by it.
 */
package almero.connector.source;

public record ConnectorId(String name) {
}

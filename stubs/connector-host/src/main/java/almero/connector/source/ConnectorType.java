/*
 * Stand-in for the catalog host SDK's ConnectorType: the kind of items a connector collects.
 */
package almero.connector.source;

public record ConnectorType(String name) {

    public static ConnectorType dataset() {
        return new ConnectorType("dataset");
    }

    public static ConnectorType dataprocess() {
        return new ConnectorType("dataprocess");
    }

    public static ConnectorType visualization() {
        return new ConnectorType("visualization");
    }
}

/*
 * Stand-in for the catalog host SDK's common supertype of the J* collect classes: what a
 * JConnectorFactory creates. The host closes it after its job; close does nothing by default.
 */
package almero.connector.jdk;

public abstract class JConnector implements AutoCloseable {

    @Override
    public void close() {
        // nothing to release by default
    }
}

/*
 * Part of the catalog host stand-in's runner: one kind of connector the runner can run. Each kind
 * looks up its own PF4J extension point, so a further API generation is added as one more
 * ConnectorJob in ConnectorRunner.JOBS.
 */
package almero.connector.runner;

import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.pf4j.PluginManager;

public interface ConnectorJob {

    /**
     * Ids of the connectors of this kind found on the class path.
     */
    List<String> connectorIds(PluginManager pluginManager);

    /**
     * Creates the connector with this id from the settings, runs its job, hands every result to
     * out and closes the connector. Returns false when this kind has no connector with this id.
     */
    boolean run(PluginManager pluginManager, String connectorId, Properties settings, String name, Consumer<Object> out)
            throws Exception;
}

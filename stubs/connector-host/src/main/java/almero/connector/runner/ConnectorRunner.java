/*
 * The catalog host stand-in's runner: finds the connector extensions on the class path the way
 * PF4J does (META-INF/extensions.idx written by its annotation processor), creates the connector
 * with the given id from a properties file, runs its job and prints every result on standard output.
 *
 * Usage: ConnectorRunner <connector-id> <settings.properties> [connection-name]
 * The connection name defaults to the properties file's name without extension.
 */
package almero.connector.runner;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

public final class ConnectorRunner {

    /**
     * The connector kinds the runner knows, one per host API generation.
     */
    static final List<ConnectorJob> JOBS = List.of(new JConnectorJob(), new ConnectionJob());

    private ConnectorRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: ConnectorRunner <connector-id> <settings.properties> [connection-name]");
            System.exit(2);
        }
        Path file = Path.of(args[1]);
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            settings.load(reader);
        }
        String name = args.length > 2 ? args[2] : file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        run(new DefaultPluginManager(), args[0], settings, name, System.out::println);
    }

    public static void run(PluginManager pluginManager, String connectorId, Properties settings, String name,
                           Consumer<Object> out) throws Exception {
        List<String> found = new ArrayList<>();
        for (ConnectorJob job : JOBS) {
            if (job.run(pluginManager, connectorId, settings, name, out)) {
                return;
            }
            found.addAll(job.connectorIds(pluginManager));
        }
        throw new IllegalArgumentException("No connector '" + connectorId + "' on the class path; found " + found);
    }
}

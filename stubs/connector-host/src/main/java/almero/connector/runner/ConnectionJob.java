/*
 * Part of the catalog host stand-in's runner: runs the v2 connectors (Connector extensions). It
 * opens a connection with every non-empty setting of the properties file (the connection name
 * serves as its code too), hands on its data sources, its property names and every synchronized
 * item, and closes the connection.
 */
package almero.connector.runner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pf4j.PluginManager;

import almero.connector.ConnectionConfiguration;
import almero.connector.Connector;
import almero.connector.Item;
import almero.connector.property.PropertyDefinition;
import almero.connector.synchronize.SynchronizeConnection;

public class ConnectionJob implements ConnectorJob {

    @Override
    public List<String> connectorIds(PluginManager pluginManager) {
        return pluginManager.getExtensions(Connector.class).stream()
                .map(Connector::getConnectorId)
                .collect(Collectors.toList());
    }

    @Override
    public boolean run(PluginManager pluginManager, String connectorId, Properties settings, String name, Consumer<Object> out)
            throws Exception {
        for (Connector connector : pluginManager.getExtensions(Connector.class)) {
            if (connector.getConnectorId().equals(connectorId)) {
                try (SynchronizeConnection connection = connector.newConnection(configurationOf(settings, name))) {
                    connection.getDataSources().forEach(out);
                    out.accept("properties: " + connection.getProperties().stream()
                            .map(PropertyDefinition::getName).sorted().collect(Collectors.toList()));
                    try (Stream<Item> items = connection.synchronize()) {
                        items.forEach(out);
                    }
                }
                return true;
            }
        }
        return false;
    }

    static ConnectionConfiguration configurationOf(Properties settings, String name) {
        Map<String, String> values = new HashMap<>();
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            if (value != null && !value.isBlank()) {
                values.put(key, value.trim());
            }
        }
        return new ConnectionConfiguration(name, name, values);
    }
}

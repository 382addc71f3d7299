/*
 * Part of the catalog host stand-in's runner: runs the J* connectors (JConnectorFactory
 * extensions). It fills a PropertyValueMap with the settings the factory's form declares, creates
 * the connector, then runs inventory and extracts every inventoried path (dataset and
 * visualization connectors) or runs doSync (custom item connectors), and closes the connector.
 */
package almero.connector.runner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.pf4j.PluginManager;

import almero.connector.jdk.JConnector;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.JCustomItemCollect;
import almero.connector.jdk.JDatasetCollect;
import almero.connector.jdk.JVisualizationCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceSection;
import almero.connector.source.ZeePath;
import almero.connector.spi.SourceConnectorConfiguration;

public class JConnectorJob implements ConnectorJob {

    @Override
    public List<String> connectorIds(PluginManager pluginManager) {
        return pluginManager.getExtensions(JConnectorFactory.class).stream()
                .map(factory -> factory.configuration().connectorId().name())
                .collect(Collectors.toList());
    }

    @Override
    public boolean run(PluginManager pluginManager, String connectorId, Properties settings, String name, Consumer<Object> out) {
        for (JConnectorFactory factory : pluginManager.getExtensions(JConnectorFactory.class)) {
            SourceConnectorConfiguration configuration = factory.configuration();
            if (configuration.connectorId().name().equals(connectorId)) {
                try (JConnector connector = factory.newConnector(settingsOf(configuration, settings), name)) {
                    runJob(connector, out);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only the settings the connector's form declares are handed over; an empty value counts as
     * absent.
     */
    static PropertyValueMap settingsOf(SourceConnectorConfiguration configuration, Properties settings) {
        PropertyValueMap values = PropertyValueMap.create();
        for (SourceSection section : configuration.dataStorageForm().sections()) {
            for (SourceConnectionConfigurationProperty property : section.properties()) {
                String value = settings.getProperty(property.key().name());
                if (value != null && !value.isBlank()) {
                    values.put(property, value.trim());
                }
            }
        }
        return values;
    }

    private static void runJob(JConnector connector, Consumer<Object> out) {
        if (connector instanceof JDatasetCollect) {
            JDatasetCollect collect = (JDatasetCollect) connector;
            inventoryThenExtract(collect.doInventory(), collect::doExtractItems, out);
        } else if (connector instanceof JVisualizationCollect) {
            JVisualizationCollect collect = (JVisualizationCollect) connector;
            inventoryThenExtract(collect.doInventory(), collect::doExtractItems, out);
        } else if (connector instanceof JCustomItemCollect) {
            ((JCustomItemCollect) connector).doSync().forEachRemaining(out);
        } else {
            throw new IllegalStateException("Unknown connector kind " + connector.getClass().getName());
        }
    }

    private static void inventoryThenExtract(Iterator<SourcePath> inventory,
                                             Function<ZeePath, Iterable<SourceItem>> extract,
                                             Consumer<Object> out) {
        List<SourcePath> paths = new ArrayList<>();
        inventory.forEachRemaining(paths::add);
        paths.forEach(out);
        for (SourcePath path : paths) {
            extract.apply(path.path()).forEach(out);
        }
    }
}

/*
 * Stand-in for the XMPP server host's plug-in manager: loads a plug-in folder (plugin.xml naming
 * the class, name and description), applies the plug-in's schema files (database/*.sql) so
 * missing tables are made, creates the plug-in class, calls initializePlugin and serves the
 * plug-in's servlets (web-custom.xml); removes the servlets and destroys the plug-ins on shutdown.
 */
package org.jivesoftware.openfire.container;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.jivesoftware.database.SchemaManager;
import org.jivesoftware.util.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginManager {

    private static final Logger Log = LoggerFactory.getLogger(PluginManager.class);

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Plugin, Document> descriptors = new LinkedHashMap<>();

    /** Loads and starts the plug-in in a folder holding plugin.xml. */
    public synchronized Plugin loadPlugin(File pluginDirectory) throws Exception {
        File xml = new File(pluginDirectory, "plugin.xml");
        Document doc = new SAXReader().read(xml);
        String className = doc.getRootElement().elementTextTrim("class");
        String name = doc.getRootElement().elementTextTrim("name");
        if (plugins.containsKey(name)) {
            return plugins.get(name);
        }
        SchemaManager.checkPluginSchema(name, pluginDirectory);
        ClassLoader loader = new URLClassLoader(new URL[] {pluginDirectory.toURI().toURL()},
                Thread.currentThread().getContextClassLoader());
        LocaleUtils.registerPlugin(name, loader);
        Plugin plugin = (Plugin) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        plugins.put(name, plugin);
        descriptors.put(plugin, doc);
        plugin.initializePlugin(this, pluginDirectory);
        PluginServlet.registerServlets(name, loader, new File(pluginDirectory, "web-custom.xml"));
        Log.info("plugin {} ({}) started", name, className);
        return plugin;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public String getName(Plugin plugin) {
        Document doc = descriptors.get(plugin);
        return doc == null ? null : doc.getRootElement().elementTextTrim("name");
    }

    public String getDescription(Plugin plugin) {
        Document doc = descriptors.get(plugin);
        return doc == null ? null : doc.getRootElement().elementTextTrim("description");
    }

    /** Destroys the plug-ins, last loaded first. */
    public synchronized void shutdown() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        Collections.reverse(list);
        for (Plugin plugin : list) {
            try {
                PluginServlet.unregisterServlets(getName(plugin));
                plugin.destroyPlugin();
            } catch (Exception e) {
                Log.error("destroy plugin {} failed: {}", getName(plugin), e.getMessage(), e);
            }
        }
        plugins.clear();
        descriptors.clear();
    }
}

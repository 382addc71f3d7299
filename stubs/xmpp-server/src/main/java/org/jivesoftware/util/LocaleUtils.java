/*
 * Stand-in for the XMPP server host's i18n lookup: a plug-in's strings come from the bundle
 * i18n/<plugin>_i18n on the class path (plug-in class loaders registered by the PluginManager).
 */
package org.jivesoftware.util;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleUtils {

    private static final Logger Log = LoggerFactory.getLogger(LocaleUtils.class);

    private static final Map<String, ClassLoader> pluginLoaders = new ConcurrentHashMap<>();

    public static void registerPlugin(String pluginName, ClassLoader loader) {
        pluginLoaders.put(pluginName, loader);
    }

    public static String getLocalizedString(String key, String pluginName) {
        ClassLoader loader = pluginLoaders.getOrDefault(pluginName, Thread.currentThread().getContextClassLoader());
        Locale locale = Locale.forLanguageTag(JiveGlobals.getProperty("locale", "zh-CN").replace('_', '-'));
        try {
            return ResourceBundle.getBundle("i18n/" + pluginName + "_i18n", locale, loader,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
        } catch (MissingResourceException e) {
            Log.warn("missing i18n key {} of plugin {}", key, pluginName);
            return key;
        }
    }
}

/*
 * Stand-in for the XMPP server host's plug-in interface.
 */
package org.jivesoftware.openfire.container;

import java.io.File;

public interface Plugin {

    void initializePlugin(PluginManager manager, File pluginDirectory);

    void destroyPlugin();
}

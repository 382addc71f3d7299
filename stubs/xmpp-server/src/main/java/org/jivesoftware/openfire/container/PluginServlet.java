/*
 * Stand-in for the XMPP server host's console servlet that serves the plug-ins' own servlets at
 * /plugins/<plugin name>/<servlet path>. A plug-in's servlets are read from web-custom.xml in its
 * folder (servlet and servlet-mapping) when it is loaded and removed when it is destroyed. Without an
 * admin login only the paths AuthCheckFilter excludes are served; any other plug-in path gets 401.
 */
package org.jivesoftware.openfire.container;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.admin.AuthCheckFilter;

public class PluginServlet extends HttpServlet {

    /** Servlets by path below /plugins/, e.g. "server/httpservice/api". */
    private static final Map<String, HttpServlet> servlets = new ConcurrentHashMap<>();

    static void registerServlets(String pluginName, ClassLoader loader, File webXml) throws Exception {
        if (!webXml.exists()) {
            return;
        }
        Element root = new SAXReader().read(webXml).getRootElement();
        Map<String, String> classes = new HashMap<>();
        for (Object servlet : root.elements("servlet")) {
            classes.put(((Element) servlet).elementTextTrim("servlet-name"), ((Element) servlet).elementTextTrim("servlet-class"));
        }
        for (Object item : root.elements("servlet-mapping")) {
            Element mapping = (Element) item;
            String className = classes.get(mapping.elementTextTrim("servlet-name"));
            HttpServlet servlet = (HttpServlet) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
            servlets.put(pluginName + mapping.elementTextTrim("url-pattern"), servlet);
        }
    }

    static void unregisterServlets(String pluginName) {
        servlets.keySet().removeIf(path -> path.startsWith(pluginName + "/"));
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        HttpServlet servlet = servlets.get(path);
        if (!AuthCheckFilter.isExcluded(path)) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } else if (servlet == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else {
            servlet.service((ServletRequest) request, response);
        }
    }
}

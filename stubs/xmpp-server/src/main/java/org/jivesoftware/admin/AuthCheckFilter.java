/*
 * Stand-in for the XMPP server host's admin-console login filter: keeps the URL paths that skip
 * the admin login check.
 */
package org.jivesoftware.admin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AuthCheckFilter {

    private static final Set<String> excludes = ConcurrentHashMap.newKeySet();

    public static void addExclude(String exclude) {
        excludes.add(exclude);
    }

    public static void removeExclude(String exclude) {
        excludes.remove(exclude);
    }

    /** True when a request path starts with an excluded path and so skips the login check. */
    public static boolean isExcluded(String path) {
        return excludes.stream().anyMatch(path::startsWith);
    }
}

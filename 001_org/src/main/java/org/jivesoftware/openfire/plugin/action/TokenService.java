/*
 * Login token of a user (created with the user when missing), through TokenCacheUtil.
 */
package org.jivesoftware.openfire.plugin.action;

import org.jivesoftware.openfire.plugin.util.TokenCacheUtil;

public class TokenService {

    /**
     * @param isRefresh callers pass false; the token is always the one TokenCacheUtil keeps
     */
    public String getToken(String username, String name, String url, boolean isRefresh) {
        return TokenCacheUtil.getTokenObj(username, name, url);
    }
}

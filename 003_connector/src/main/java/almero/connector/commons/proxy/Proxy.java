/*
 * The HTTP proxy of a connection, read from the keys of ProxyCommonConfiguration. Without a host
 * the connection goes direct (isEnabled false); a user name makes the proxy ask for credentials.
 */
package almero.connector.commons.proxy;

import lombok.Getter;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.util.StringUtil;

@Getter
public final class Proxy {
    private final String host;
    private final int port;
    private final String username;
    private final String password;

    private Proxy(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEnabled() {
        return StringUtil.nonEmpty(host);
    }

    public static final class Builder {
        private String host;
        private int port = 3128;
        private String username;
        private String password;

        private Builder() {
        }

        /** Takes host, port, user and password from the connection's proxy settings. */
        public Builder configuration(ConnectionConfiguration configuration) {
            this.host = configuration.getString(ProxyCommonConfiguration.PROXY_HOST.key().name());
            final String portValue = configuration.getString(ProxyCommonConfiguration.PROXY_PORT.key().name());
            if (StringUtil.nonEmpty(portValue)) {
                try {
                    this.port = Integer.parseInt(portValue.trim());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid proxy port '" + portValue + "'", e);
                }
            }
            this.username = configuration.getString(ProxyCommonConfiguration.PROXY_USERNAME.key().name());
            this.password = configuration.getString(ProxyCommonConfiguration.PROXY_PASSWORD.key().name());
            return this;
        }

        public Proxy build() {
            return new Proxy(host, port, username, password);
        }
    }
}

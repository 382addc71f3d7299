/*
 * Settings of the HTTP proxy a connector goes through, shown as one section of its form.
 * Proxy.configuration reads the same keys.
 */
package almero.connector.commons.proxy;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public final class ProxyCommonConfiguration {
    /**
     * Each property pairs a fixed UUID with a key. Proxy.Builder.configuration looks values up by
     * key().name(), so changing a key string also changes what Proxy reads.
     */
    public static final StringSourceConnectionConfigurationProperty PROXY_HOST =
        ConnectorBuilders.stringConfig(UUID.fromString("4c490126-6e13-4356-9c3b-503667b0569a"), ConfigPropertyKey.of("proxy.host"), "Proxy Host");
    /**
     * The port is a string field. Proxy.Builder trims it and parses it with Integer.parseInt, uses
     * 3128 when it is blank, and throws IllegalArgumentException for text such as "80a".
     */
    public static final StringSourceConnectionConfigurationProperty PROXY_PORT =
        ConnectorBuilders.stringConfig(UUID.fromString("a896293f-3dfa-4d76-9c50-e58618de2d95"), ConfigPropertyKey.of("proxy.port"), "Proxy Port");
    public static final StringSourceConnectionConfigurationProperty PROXY_USERNAME =
        ConnectorBuilders.stringConfig(UUID.fromString("dc230950-f35c-42e5-a766-dbe324d38210"), ConfigPropertyKey.of("proxy.username"), "Proxy User");
    /**
     * Unlike the other three properties, the password is a password property.
     */
    public static final PasswordSourceConnectionConfigurationProperty PROXY_PASSWORD =
        ConnectorBuilders.passwordConfig(UUID.fromString("79b0d09f-cfc3-4452-8dec-88409adee6de"), ConfigPropertyKey.of("proxy.password"), "Proxy Password");

    private ProxyCommonConfiguration() {
    }

    public static SourceSection section() {
        // Builds a new section on each call, with the properties shown in the order added: host,
        // port, user, password.
        return ConnectorBuilders.sourceSection("Proxy")
            .property(PROXY_HOST)
            .property(PROXY_PORT)
            .property(PROXY_USERNAME)
            .property(PROXY_PASSWORD)
            .build();
    }
}

/*
 * The trust store an HTTP client checks server certificates against, read from the connection
 * settings truststore.path, truststore.password and truststore.type (default: the JVM's keystore
 * type). Without a path the JVM's default trust applies (isEnabled false).
 */
package almero.connector.commons.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import lombok.Getter;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.util.StringUtil;

@Getter
public final class TrustStoreConfig {
    public static final String TRUSTSTORE_PATH = "truststore.path";
    public static final String TRUSTSTORE_PASSWORD = "truststore.password";
    public static final String TRUSTSTORE_TYPE = "truststore.type";

    private final String path;
    private final String password;
    private final String type;

    private TrustStoreConfig(String path, String password, String type) {
        this.path = path;
        this.password = password;
        this.type = type;
    }

    public static TrustStoreConfig of(ConnectionConfiguration configuration) {
        return new TrustStoreConfig(
                configuration.getString(TRUSTSTORE_PATH),
                configuration.getString(TRUSTSTORE_PASSWORD),
                StringUtil.defaultTo(configuration.getString(TRUSTSTORE_TYPE), KeyStore.getDefaultType()));
    }

    public boolean isEnabled() {
        return StringUtil.nonEmpty(path);
    }

    /** Loads the configured trust store file. */
    public KeyStore load() {
        try (InputStream in = Files.newInputStream(Path.of(path))) {
            final KeyStore keyStore = KeyStore.getInstance(type);
            keyStore.load(in, password != null ? password.toCharArray() : null);
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Can't load trust store " + path + ": " + e.getMessage(), e);
        }
    }
}

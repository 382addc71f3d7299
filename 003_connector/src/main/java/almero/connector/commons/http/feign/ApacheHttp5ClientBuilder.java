/*
 * Builds the Apache HttpClient 5 a Feign client sends its requests with: it trusts the configured
 * trust store (else the JVM's default trust) and goes through the configured proxy, with its
 * credentials when a user is set.
 */
package almero.connector.commons.http.feign;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.ssl.SSLContexts;

import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.proxy.Proxy;
import almero.connector.commons.util.StringUtil;

public final class ApacheHttp5ClientBuilder {
    /**
     * Both settings stay null until set, and build() skips a null or disabled one.
     */
    private TrustStoreConfig trustStoreConfig;
    private Proxy proxy;

    private ApacheHttp5ClientBuilder() {
    }

    public static ApacheHttp5ClientBuilder create() {
        return new ApacheHttp5ClientBuilder();
    }

    public ApacheHttp5ClientBuilder trustStoreConfig(TrustStoreConfig trustStoreConfig) {
        this.trustStoreConfig = trustStoreConfig;
        return this;
    }

    public ApacheHttp5ClientBuilder proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    public CloseableHttpClient build() {
        // Starts from the JVM's system-property defaults; the trust store and proxy below are
        // applied on top of them.
        final HttpClientBuilder builder = HttpClients.custom().useSystemProperties();
        if (trustStoreConfig != null && trustStoreConfig.isEnabled()) {
            try {
                // The null trust strategy leaves the decision to the loaded store's certificates
                // alone, in place of the JVM's default trust.
                final SSLContext sslContext = SSLContexts.custom()
                        .loadTrustMaterial(trustStoreConfig.load(), null)
                        .build();
                // The SSLContext reaches connections only through this replaced connection
                // manager; apart from the TLS strategy, the pool keeps its builder defaults.
                builder.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
                        .setTlsSocketStrategy(new DefaultClientTlsStrategy(sslContext))
                        .build());
            } catch (GeneralSecurityException e) {
                // Trust store failures become IllegalArgumentException naming the store's path, so
                // a bad store stops the client from being built.
                throw new IllegalArgumentException("Can't use trust store " + trustStoreConfig.getPath() + ": " + e.getMessage(), e);
            }
        }
        if (proxy != null && proxy.isEnabled()) {
            // The proxy port defaults to 3128 in Proxy.Builder when the setting is blank.
            builder.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));
            if (StringUtil.nonEmpty(proxy.getUsername())) {
                final BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                // The credentials are scoped to the proxy's host and port, so they answer that
                // host's authentication challenges only.
                credentials.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()),
                        new UsernamePasswordCredentials(proxy.getUsername(),
                                proxy.getPassword() != null ? proxy.getPassword().toCharArray() : new char[0]));
                builder.setDefaultCredentialsProvider(credentials);
            }
        }
        return builder.build();
    }
}

/*
 * Declares the dbt Cloud REST endpoints as a JAX-RS annotated interface and builds a Feign proxy
 * for them. The create factory configures three pieces: a Jackson mapper that ignores unknown JSON
 * fields, an Apache HTTP 5 client set up with the connection's trust store and proxy, and an
 * interceptor that adds a token header to every request. Calls on the returned proxy go to paths
 * under baseUrl. With dismiss404, a 404 reply gives an empty value instead of an exception, so
 * callers must handle null or empty results.
 */
package almero.connector.dbt.v2.cloud.extraction;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import feign.Feign;
import feign.Logger;
import feign.RequestInterceptor;
import feign.RequestTemplate;
import feign.hc5.ApacheHttp5Client;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.jaxrs2.JAXRS2Contract;
import feign.slf4j.Slf4jLogger;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.api.TrustStoreConfig;
import almero.connector.commons.http.feign.ApacheHttp5ClientBuilder;
import almero.connector.commons.proxy.Proxy;
import almero.connector.dbt.v2.cloud.extraction.model.account.Account;
import almero.connector.dbt.v2.cloud.extraction.model.artifacts.manifest.Manifest;
import almero.connector.dbt.v2.cloud.extraction.model.response.SingleResponse;
import almero.connector.dbt.v2.cloud.extraction.model.run.Run;

public interface DbtCloudApi {

  /**
   * Accounts are listed through the v3 path, while runs and manifests use v2 paths.
   */
  @GET
  @Path("/api/v3/accounts")
  SingleResponse<List<Account>> listAccounts();

  /**
   * limit is the page size and offset is the number of runs skipped, so the caller advances offset
   * to page through runs.
   */
  @GET
  @Path("/api/v2/accounts/{accountId}/runs")
  SingleResponse<List<Run>> listRuns(
      @PathParam("accountId") String accountId,
      @QueryParam("limit") long limit,
      @QueryParam("offset") int offset);

  /**
   * Returns the manifest.json artifact of one run, decoded straight into Manifest without a
   * SingleResponse wrapper.
   */
  @GET
  @Path("/api/v2/accounts/{accountId}/runs/{runId}/artifacts/manifest.json")
  Manifest retrieveManifest(
      @PathParam("accountId") String accountId, @PathParam("runId") String runId);

  static DbtCloudApi create(
      String baseUrl,
      String apiToken,
      ConnectionConfiguration connectionConfiguration) {

    // Unknown properties are ignored, so extra fields in API replies do not fail decoding.
    final ObjectMapper objectMapper =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    final CloseableHttpClient httpClient =
        ApacheHttp5ClientBuilder.create()
            .trustStoreConfig(TrustStoreConfig.of(connectionConfiguration))
            .proxy(Proxy.builder().configuration(connectionConfiguration).build())
            .build();

    // BASIC logging records only the method, URL, status and timing, so the Authorization header
    // is not written to logs.
    return Feign.builder()
        .client(new ApacheHttp5Client(httpClient))
        .contract(new JAXRS2Contract())
        .encoder(new JacksonEncoder(objectMapper))
        .decoder(new JacksonDecoder(objectMapper))
        .dismiss404()
        .requestInterceptor(new TokenAuthInterceptor(apiToken))
        .logger(new Slf4jLogger(DbtCloudApi.class))
        .logLevel(Logger.Level.BASIC)
        .target(DbtCloudApi.class, baseUrl);
  }

  /**
   * Adds the header "Authorization: Token <apiToken>" to every request the proxy sends.
   */
  class TokenAuthInterceptor implements RequestInterceptor {

    private final String token;

    TokenAuthInterceptor(String token) {
      this.token = token;
    }

    @Override
    public void apply(RequestTemplate template) {
      template.header("Authorization", "Token " + token);
    }
  }
}

/*
 * Creates dbt Cloud connections from a connection configuration and is registered as a pf4j
 * extension under the id "dbt-cloud". newConnection checks the token and location settings,
 * derives a hostname when only an account prefix is given, reads the fetch offset size, and wires
 * a DbtCloudApi into a DbtCloudClient that is handed to the new DbtCloudConnection.
 */
package almero.connector.dbt.v2.cloud;

import static almero.connector.dbt.v2.cloud.DbtCloudConfiguration.ACCOUNT_PREFIX;
import static almero.connector.dbt.v2.cloud.DbtCloudConfiguration.API_TOKEN;
import static almero.connector.dbt.v2.cloud.DbtCloudConfiguration.FETCH_OFFSET_SIZE;
import static almero.connector.dbt.v2.cloud.DbtCloudConfiguration.HOSTNAME;

import org.apache.commons.lang3.StringUtils;
import org.pf4j.Extension;

import almero.connector.ConnectionConfiguration;
import almero.connector.Connector;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.dbt.v2.cloud.extraction.DbtCloudApi;
import almero.connector.dbt.v2.cloud.extraction.DbtCloudClient;
import almero.connector.exception.InvalidConfigurationException;

@Extension
public class DbtCloudConnector implements Connector {

    private static final SimpleLogger log = SimpleLogger.of(DbtCloudConnector.class);

    @Override
    public String getConnectorId() {
        return "dbt-cloud";
    }

    @Override
    public DbtCloudConnection newConnection(ConnectionConfiguration connectionConfiguration) throws InvalidConfigurationException {
        TracingContext ctx = TracingContext.newConnector(connectionConfiguration.getConnectionName());

        String apiToken = connectionConfiguration.getString(API_TOKEN);
        String accountPrefix = connectionConfiguration.getString(ACCOUNT_PREFIX);
        String hostname = connectionConfiguration.getString(HOSTNAME);

        // Requires a non-empty token plus at least one of hostname or account prefix;
        // StringUtils.isEmpty treats null and "" alike. The token is left out of the log entry.
        if ((StringUtils.isEmpty(hostname) && StringUtils.isEmpty(accountPrefix)) || StringUtils.isEmpty(apiToken)) {
            log.entry("dbt_cloud_missing_required_configuration_properties").context(ctx)
                    .with("hostname", hostname)
                    .with("account_prefix", accountPrefix)
                    .error();
            throw new InvalidConfigurationException("Missing one or more required configuration properties.");
        }

        if (StringUtils.isEmpty(hostname)) {
            hostname = String.format("https://%s.us1.dbt.com", accountPrefix);
        }

        // Defaults to 20 when the key is absent. A non-numeric or empty value makes Long.parseLong
        // throw NumberFormatException out of this method.
        long fetchOffsetSize = (connectionConfiguration.getString(FETCH_OFFSET_SIZE) != null) ? Long.parseLong(connectionConfiguration.getString(FETCH_OFFSET_SIZE)) : 20L;

        DbtCloudApi api = DbtCloudApi.create(hostname, apiToken, connectionConfiguration);
        DbtCloudClient client = new DbtCloudClient(api, hostname, fetchOffsetSize);
        return new DbtCloudConnection(client, connectionConfiguration.getConnectionName());
    }
}

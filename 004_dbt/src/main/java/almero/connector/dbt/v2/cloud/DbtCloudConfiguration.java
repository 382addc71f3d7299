/*
 * Configuration keys that DbtCloudConnector reads: hostname, account prefix, API token and fetch
 * offset size.
 */
package almero.connector.dbt.v2.cloud;

public class DbtCloudConfiguration {
    public static final String ACCOUNT_PREFIX = "connection.account_prefix";
    public static final String HOSTNAME = "connection.url";
    public static final String API_TOKEN = "connection.token";
    public static final String FETCH_OFFSET_SIZE = "connection.offset_size";
}

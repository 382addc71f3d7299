/*
 * A client of a REST API, handed to the AuthHandler that signs its requests.
 */
package almero.connector.commons.http.client;

public interface RestClient {
}

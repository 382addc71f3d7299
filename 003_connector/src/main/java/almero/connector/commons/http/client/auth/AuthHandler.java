/*
 * Gives the headers that authenticate a request of a RestClient.
 */
package almero.connector.commons.http.client.auth;

import java.util.List;

import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;

public interface AuthHandler {

    List<Pair<String, String>> authenticationHeaders(TracingContext ctx, RestClient client);
}

package almero.connector.dbt.v2.cloud;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.http.client.RestClient;
import almero.connector.commons.http.client.auth.AuthHandler;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.util.Pair;

/**
 * Authentication handler for token auth
 */
public class DbtCloudAuthHandler implements AuthHandler {

    /**
     * Never null: the only construction path goes through of, which rejects null.
     */
    @NotNull
    private final String token;

    /**
     * Default private constructor
     *
     * @param token token to use for authentication
     */
    private DbtCloudAuthHandler(@NotNull String token) {
        this.token = token;
    }

    /**
     * Static factory for creating instance of Dbt AuthHandler
     * @param token token to use for authentication, must not be null
     * @return an instance of the handler with provided parameters
     */
    @NotNull
    public static DbtCloudAuthHandler of(String token) {
        // A null token fails here with a NullPointerException, at creation time rather than when
        // the first request is made.
        return new DbtCloudAuthHandler(Objects.requireNonNull(token));
    }

    /**
     * Return a list of a single element, a pair with "Authorization" as a key and "Token" prepended to the provided token
     * in order to perform token auth on DBT Cloud API.
     *
     * @param ctx Tracing context for this invocation.
     * @param client client on which the request will be performed
     * @return a list of a single element, a pair with "Authorization" as a key and "Token" prepended to the provided token
     */
    @Override
    public List<Pair<String, String>> authenticationHeaders(TracingContext ctx, RestClient client) {
        // Token "abc" yields the header "Authorization: Token abc". The context and client are not
        // used, and every call returns the same header.
        return Collections.singletonList(Pair.of("Authorization", "Token " + this.token));
    }
}

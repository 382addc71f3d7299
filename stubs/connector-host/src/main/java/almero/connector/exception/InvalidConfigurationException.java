/*
 * Stand-in for the catalog host's connector SDK (v2 API): the settings of a connection are wrong.
 */
package almero.connector.exception;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}

/*
 * Unchecked wrapper for clone and pull failures raised by GitClient.
 */
package almero.connector.commons.git;

public class GitException extends RuntimeException {

    public GitException(String message, Throwable cause) {
        super(message, cause);
    }

}

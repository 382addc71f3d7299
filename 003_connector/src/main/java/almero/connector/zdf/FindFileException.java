/*
 * Unchecked error raised when walking the descriptor folder fails.
 */
package almero.connector.zdf;

public class FindFileException extends RuntimeException {

    public FindFileException(String message, Throwable cause) {
        super(message, cause);
    }
}

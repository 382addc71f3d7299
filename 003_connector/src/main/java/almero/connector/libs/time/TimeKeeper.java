/*
 * The clock connectors stamp items with (update time).
 */
package almero.connector.libs.time;

import java.time.Instant;

public final class TimeKeeper {

    private TimeKeeper() {
    }

    public static Instant now() {
        return Instant.now();
    }
}

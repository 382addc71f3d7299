/*
 * Small string helpers. A string is empty when it is null or has no characters.
 */
package almero.connector.commons.util;

import java.util.function.Supplier;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean nonEmpty(String value) {
        return !isEmpty(value);
    }

    /** The value, or the fallback when the value is empty. */
    public static String defaultTo(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    /** The value, or what the supplier gives when the value is empty; the supplier runs only then. */
    public static String defaultGet(String value, Supplier<String> fallback) {
        return isEmpty(value) ? fallback.get() : value;
    }
}

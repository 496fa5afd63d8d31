/*
 * Parses text as a long, falling back to a default.
 */
package app.network.api;

public class LongParser {

    public static long parseLongOrDefault(final String value, final long defaultValue) {
        try {
            // Null, non-numeric or overflowing text throws NumberFormatException, giving
            // defaultValue.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

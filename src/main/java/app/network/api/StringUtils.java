package app.network.api;

/**
 * String helpers shared by the network and settings code.
 */
public class StringUtils {

    /**
     * True when the value is null or has no characters.
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}

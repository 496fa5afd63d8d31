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

    /**
     * True when the value has the form of an e-mail address.
     */
    public static boolean isValidEmail(CharSequence value) {
        return !isEmpty(value) && android.util.Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}

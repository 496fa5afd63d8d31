/*
 * Holds two string resource ids taken from R as static constants.
 */
package app.ids;

/** Common string ids */
public final class StringIds {
  public static final int stringId = R.string.string;
  public static final int errorMessageId = R.string.error_message_general_old;
}

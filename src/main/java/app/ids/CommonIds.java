/*
 * Holds two view id values from R as static int constants.
 */
package app.ids;

/** Common resource ids */
public final class CommonIds {
  public static final int titleId = R.id.title;
  public static final int primaryId = R.id.primary;
}

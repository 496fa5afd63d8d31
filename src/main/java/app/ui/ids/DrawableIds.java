/*
 * Holds three drawable resource ids from R as static int constants.
 */
package app.ui.ids;

/** Common drawable ids */
public final class DrawableIds {
  public static final int drawableId = R.drawable.drawable;
  public static final int iconId = R.drawable.ic_clear;
  public static final int imageId = R.drawable.ic_help_24dp;
}

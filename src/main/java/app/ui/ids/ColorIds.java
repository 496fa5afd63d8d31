/*
 * Holds the window background color resource id as a static constant.
 */
package app.ui.ids;

/** Common colors */
public final class ColorIds {
  public static final int colorId = R.color.window_background;
}

package app.core.settings;

import com.ralsavik.TCLive.R;

/**
 * color resource ids read by the settings code, each the matching R id.
 */
public final class ColorIds {
  public static final int toolbarColor = R.color.toolbarColor;

  private ColorIds() {
  }
}

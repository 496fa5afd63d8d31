package app.resources;

import com.ralsavik.TCLive.R;

/**
 * color resource ids read by the settings code, each the matching R id.
 */
public final class AppIds {
  public static final int disabledText = R.color.disabledText;
  public static final int enabledText = R.color.enabledText;
  public static final int separatorTextColor = R.color.separatorTextColor;
  public static final int textColor = R.color.textColor;

  private AppIds() {
  }
}

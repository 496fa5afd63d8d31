package app.settings;

import com.ralsavik.TCLive.R;

/**
 * array resource ids read by the settings code, each the matching R id.
 */
public final class StringArrays {
  public static final int labelsAll = R.array.labelsAll;
  public static final int labelsLimited = R.array.labelsLimited;

  private StringArrays() {
  }
}

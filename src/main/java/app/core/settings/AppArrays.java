package app.core.settings;

import com.ralsavik.TCLive.R;

/**
 * array resource ids read by the settings code, each the matching R id.
 */
public final class AppArrays {
  public static final int languages = R.array.languages;
  public static final int prices = R.array.prices;
  public static final int skus = R.array.skus;

  private AppArrays() {
  }
}

package app.core.settings;

import com.ralsavik.TCLive.R;

/**
 * array resource ids read by the settings code, each the matching R id.
 */
public final class ArrayRes {
  public static final int label_keys = R.array.label_keys;
  public static final int label_names = R.array.label_names;
  public static final int language_names = R.array.language_names;
  public static final int quality_names = R.array.quality_names;

  private ArrayRes() {
  }
}

package app.common.settings;

import com.ralsavik.TCLive.R;

/**
 * drawable resource ids read by the settings code, each the matching R id.
 */
public final class Drawables {
  public static final int default_avatar = R.drawable.default_avatar;

  private Drawables() {
  }
}

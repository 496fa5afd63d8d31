package app.core.settings;

import com.ralsavik.TCLive.R;

/**
 * drawable resource ids read by the settings code, each the matching R id.
 */
public final class DrawableRes {
  public static final int default_avatar = R.drawable.default_avatar;
  public static final int ic_social_cas = R.drawable.ic_social_cas;
  public static final int ic_social_facebook = R.drawable.ic_social_facebook;
  public static final int ic_social_instagram = R.drawable.ic_social_instagram;
  public static final int ic_social_twitter = R.drawable.ic_social_twitter;

  private DrawableRes() {
  }
}

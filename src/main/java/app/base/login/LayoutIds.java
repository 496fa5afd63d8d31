package app.base.login;

import app.live.login.R;

/** Layouts of the login screens. */
public final class LayoutIds {
  /** The fragment container that the single-fragment login screens fill. */
  public static final int activityContainer = R.layout.activity_container;

  /** A scrolling text view. */
  public static final int activityAssetText = R.layout.activity_asset_text;

  /** A full-screen web view for the web sign-in pages. */
  public static final int activityWebLogin = R.layout.activity_web_login;
}

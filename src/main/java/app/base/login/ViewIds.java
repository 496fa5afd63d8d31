package app.base.login;

import app.live.login.R;

/** Views of the login screens' layouts. */
public final class ViewIds {
  public static final int fragmentContainer = R.id.fragment_container;

  public static final int contentText = R.id.content_text;

  public static final int webView = R.id.web_view;
}

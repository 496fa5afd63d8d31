package app.modules.settings;

import com.ralsavik.TCLive.R;

/**
 * layout resource ids read by the settings code, each the matching R id.
 */
public final class Layouts {
  public static final int changePasswordFragment = R.layout.change_password_fragment;

  private Layouts() {
  }
}

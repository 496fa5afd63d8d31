package app.resources;

import com.ralsavik.TCLive.R;

/**
 * menu resource ids read by the settings code, each the matching R id.
 */
public final class StyleIds {
  public static final int menu_account_item = R.menu.menu_account_item;
  public static final int menu_settings_password = R.menu.menu_settings_password;

  private StyleIds() {
  }
}

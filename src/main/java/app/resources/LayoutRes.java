/*
 * Holds R.layout ids as int fields, under the names the settings code inflates by.
 */
package app.resources;

import com.ralsavik.TCLive.R;

/**
 * layout resource ids read by the settings code, each the matching R id.
 */
public final class LayoutRes {
  public static final int activity_live_settings_category = R.layout.activity_live_settings_category;
  public static final int activity_settings_password = R.layout.activity_settings_password;
  public static final int activity_settings_web = R.layout.activity_settings_web;
  /**
   * categoryItem and fragmentSettings are camel-case names for the underscore layouts
   * category_item and fragment_settings.
   */
  public static final int categoryItem = R.layout.category_item;
  public static final int fragmentSettings = R.layout.fragment_settings;
  public static final int fragment_account_edit = R.layout.fragment_account_edit;
  public static final int fragment_account_list = R.layout.fragment_account_list;
  public static final int fragment_account_settings = R.layout.fragment_account_settings;
  public static final int fragment_linked_accounts = R.layout.fragment_linked_accounts;
  public static final int fragment_live_settings = R.layout.fragment_live_settings;
  public static final int fragment_live_settings_category = R.layout.fragment_live_settings_category;
  public static final int fragment_time_slots = R.layout.fragment_time_slots;
  /**
   * itemTextList and item_text_list both resolve to R.layout.item_text_list, so either name
   * inflates the same row layout.
   */
  public static final int itemTextList = R.layout.item_text_list;
  public static final int item_account = R.layout.item_account;
  public static final int item_text_list = R.layout.item_text_list;

  /**
   * The constructor is private; only the static ids are used.
   */
  private LayoutRes() {
  }
}

package app.feature.settings;

import com.ralsavik.TCLive.R;

/**
 * string resource ids read by the settings code, each the matching R id.
 */
public final class StringRes {
  public static final int fab_name_edit = R.string.fab_name_edit;
  public static final int input_name_length_error = R.string.input_name_length_error;
  public static final int no_set = R.string.no_set;
  public static final int search_failed_message = R.string.search_failed_message;

  private StringRes() {
  }
}

package app.di.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.network.api.CommonUtils;

/**
 * The application-wide bindings of the settings graph.
 */
public class AppModule {
  private final Application application;

  public AppModule(Application application) {
    this.application = application;
  }

  /**
   * The app's own preferences file, the one AccountManager and the settings read.
   */
  public SharedPreferences provideSharedPreferences(Context context) {
    return context.getSharedPreferences(CommonUtils.prefsName, Context.MODE_PRIVATE);
  }
}

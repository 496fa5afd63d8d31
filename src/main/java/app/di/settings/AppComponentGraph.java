package app.di.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.auth.instagram.InstagramAuth;
import app.auth.youtube.YouTubeAuth;
import app.network.api.ApiKeyProvider;

import com.google.gson.Gson;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.LanguageProvider;
import com.ralsavik.settingsmodule.utils.CompletionNotifier;
import com.ralsavik.settingsmodule.utils.TtsManager;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;

/**
 * Accessors into the application graph. Accessor names do not follow the types they return, so
 * callers should choose by return type: getDatabase() yields YouTubeAuth, and getSettingsStore()
 * yields InstagramAuth.
 */
public interface AppComponentGraph {
  AcceptLanguageProvider getNetworkUtils();

  Context getContext();

  InstagramAuth getSettingsStore();

  YouTubeAuth getDatabase();

  SharedPreferences getPreferences();

  CompletionNotifier getSettingsUtils();

  ApiKeyProvider getApiConfig();

  TtsManager getPreferencesUtils();

  OkHttpClient getHttpClient();

  Retrofit getRetrofit();

  LanguageProvider getUtils();

  AccountRepository getSettings();

  EventBus getEventBus();

  Gson getGson();

  Picasso getPicasso();

  void init(Application application);
}

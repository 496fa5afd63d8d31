/*
 * Declares the accessors through which outside code obtains shared app objects: networking
 * (OkHttpClient, Retrofit, Gson), auth, language providers, preferences, the event bus,
 * text-to-speech and image loading.
 */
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
 * Accessors into the application graph.
 */
public interface AppComponentGraph {
  AcceptLanguageProvider getAcceptLanguageProvider();

  Context getContext();

  InstagramAuth getInstagramAuth();

  YouTubeAuth getYouTubeAuth();

  SharedPreferences getPreferences();

  CompletionNotifier getCompletionNotifier();

  ApiKeyProvider getApiKeyProvider();

  TtsManager getTtsManager();

  OkHttpClient getHttpClient();

  Retrofit getRetrofit();

  LanguageProvider getLanguageProvider();

  AccountRepository getAccountRepository();

  EventBus getEventBus();

  Gson getGson();

  Picasso getPicasso();

  /**
   * init is the only member here that takes input, an Application, and returns nothing; every
   * other member takes no argument and returns one object.
   */
  void init(Application application);
}

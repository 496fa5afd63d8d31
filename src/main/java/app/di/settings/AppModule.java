/*
 * Creates the app-level objects the settings graph draws on: preferences, the application as
 * context and account store, language providers, HTTP clients, image loading, text-to-speech, a
 * main-thread completion notifier and the OAuth helpers. Each method builds its result when
 * called, so the methods that use new return a fresh object per call, while EventBus.getDefault
 * and TtsManager.getInstance hand back shared ones. Two OkHttpClients are built: a plain one with
 * only the user-agent interceptor, and the Retrofit one that also adds API headers from the
 * AccountParamResolver.
 */
package app.di.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import android.os.Handler;
import android.os.Looper;

import app.auth.instagram.InstagramAuth;
import app.auth.youtube.YouTubeAuth;
import app.network.api.AccountParamResolver;
import app.network.api.ApiHeaderInterceptor;
import app.network.api.ApiKeyProvider;
import app.network.api.AppInfo;
import app.network.api.CommonUtils;
import app.network.interceptor.UserAgentInterceptor;

import com.google.gson.Gson;
import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.DefaultLanguageProvider;
import com.ralsavik.domainmodule.utils.LanguageProvider;
import com.ralsavik.settingsmodule.utils.CompletionNotifier;
import com.ralsavik.settingsmodule.utils.TtsManager;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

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

  public Context provideContext() {
    return application;
  }

  /**
   * The application is the account store (BaseApplication implements AccountRepository).
   */
  public AccountRepository provideAccountRepository() {
    // Fails with ClassCastException if the Application passed to the constructor is not an
    // AccountRepository.
    return (AccountRepository) application;
  }

  public LanguageProvider provideLanguageProvider() {
    return new DefaultLanguageProvider();
  }

  public AcceptLanguageProvider provideAcceptLanguageProvider() {
    return new AcceptLanguageProvider();
  }

  public EventBus provideEventBus() {
    return EventBus.getDefault();
  }

  public Gson provideGson() {
    return new Gson();
  }

  public OkHttpClient provideOkHttpClient(Context context) {
    return new OkHttpClient.Builder().addInterceptor(new UserAgentInterceptor(context)).build();
  }

  public Picasso providePicasso(Context context) {
    return new Picasso.Builder(context).build();
  }

  /**
   * The text-to-speech manager is one per process; its context is the application's.
   */
  public TtsManager provideTtsManager() {
    TtsManager manager = TtsManager.getInstance();
    manager.setContext(application);
    return manager;
  }

  /**
   * Tells a registered completion that loading is done, on the main thread; cancel() drops a
   * completion that has not run yet.
   */
  public CompletionNotifier provideCompletionNotifier() {
    return new CompletionNotifier() {
      private final Handler handler = new Handler(Looper.getMainLooper());
      private Runnable pending;

      @Override
      public void setCompletion(final Completion completion) {
        // Cancelling first keeps at most one completion queued: a second call before the first has
        // run drops the first, so only the latest completion's onLoaded runs.
        cancel();
        pending = completion::onLoaded;
        // Posted rather than run directly, so onLoaded runs on a later main-loop pass even when
        // setCompletion is called on the main thread. After it runs, pending still holds it, and
        // cancel then removes nothing but clears the field.
        handler.post(pending);
      }

      @Override
      public void cancel() {
        if (pending != null) {
          handler.removeCallbacks(pending);
          pending = null;
        }
      }
    };
  }

  /**
   * The app key the API is called with; never null.
   */
  public ApiKeyProvider provideApiKeyProvider() {
    // AppInfo.appKey is read each time the key is asked for, not once here, so a key set later is
    // seen.
    return () -> AppInfo.appKey != null ? AppInfo.appKey : "";
  }

  public AccountParamResolver createAuthApi(Context context) {
    // Like provideAccountRepository, this needs the application to be a BaseApplication, or the
    // cast throws.
    return new AccountParamResolver(context, ((BaseApplication) application).getUserParamData());
  }

  public InstagramAuth createInstagramAuth(Context context) {
    // The redirect that AuthServiceImpl.buildAuthUrl and InstagramAuth.authorize name, where the web login
    // catches the code.
    return new InstagramAuth(context, "", "", "http://videohost.example/authinstagram.php");
  }

  public YouTubeAuth createGoogleAuth(Context context) {
    return new YouTubeAuth(context, "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com", "",
        "https://service.example/authgoogle.php?type=youtube");
  }

  public Retrofit provideRetrofit(Context context, AccountParamResolver resolver, Gson gson) {
    // The user-agent interceptor is added first, so it runs before ApiHeaderInterceptor on each
    // request.
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(new UserAgentInterceptor(context))
        .addInterceptor(new ApiHeaderInterceptor(resolver))
        .build();
    return new Retrofit.Builder()
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl("https://iapi.streaming.example")
        .build();
  }
}

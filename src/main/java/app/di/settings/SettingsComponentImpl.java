/*
 * Holds the app-wide object graph. The builder takes a non-null AppModule, the private constructor
 * runs initialize once, and initialize wraps every module factory in DoubleCheck so that each
 * binding is created on first request and then reused. Each getter just calls get() on its cached
 * provider, so repeated calls return the same instance for the component's life. Factories that
 * take a Context all receive the same contextProvider, so they share one cached Context.
 */
package app.di.settings;

import javax.inject.Provider;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.auth.instagram.InstagramAuth;
import app.auth.youtube.YouTubeAuth;
import app.network.api.AccountParamResolver;
import app.network.api.ApiKeyProvider;

import com.google.gson.Gson;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.LanguageProvider;
import com.ralsavik.settingsmodule.utils.CompletionNotifier;
import com.ralsavik.settingsmodule.utils.TtsManager;

import com.squareup.picasso.Picasso;

import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;

public final class SettingsComponentImpl implements AppComponentGraph {
    /**
     * Every provider field is assigned once, in initialize, and holds a DoubleCheck wrapper; they
     * cannot be final because they are set in a method rather than directly in the constructor.
     */
    private Provider<Context> contextProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<LanguageProvider> languageProviderProvider;

    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<AccountRepository> accountRepositoryProvider;

    /**
     * Filled by SettingsStoreFactory, which takes only the module.
     */
    private Provider<TtsManager> ttsManagerProvider;

    private Provider<Picasso> picassoProvider;

    private Provider<AcceptLanguageProvider> acceptLanguageProviderProvider;

    private Provider<Gson> gsonProvider;

    /**
     * Filled by AnalyticsProviderFactory, which calls createInstagramAuth with the shared Context.
     */
    private Provider<InstagramAuth> instagramAuthProvider;

    /**
     * Filled by DatabaseFactory, which receives the shared contextProvider.
     */
    private Provider<YouTubeAuth> youTubeAuthProvider;

    private Provider<EventBus> eventBusProvider;

    private Provider<CompletionNotifier> completionNotifierProvider;

    /**
     * Filled by CacheProviderFactory through createAuthApi; the same provider is also handed to
     * the Retrofit factory.
     */
    private Provider<AccountParamResolver> accountParamResolverProvider;

    /**
     * Built from contextProvider, accountParamResolverProvider and gsonProvider, so all three must
     * already be assigned.
     */
    private Provider<Retrofit> retrofitProvider;

    private Provider<ApiKeyProvider> apiKeyProviderProvider;

    /**
     * The only way to obtain a builder, since its constructor is private; module() must be called
     * before build().
     */
    public static SettingsComponentBuilder builder() {
        return new SettingsComponentBuilder();
    }

    /**
     * Order matters because each factory captures the provider fields it is handed at this moment.
     * contextProvider must be set before every factory that takes a Context, and accountParamResolverProvider and
     * gsonProvider must be set before retrofitProvider. If one were assigned later, the factory
     * would hold null and fail on its first get().
     */
    private void initialize(final SettingsComponentBuilder builder) {
        // DoubleCheck.provider does not call the factory when wrapping it; it runs get() on first
        // use and caches the result with double-checked locking, so provideContext runs at most
        // once per component.
        this.contextProvider = dagger.internal.DoubleCheck.provider(ContextProviderFactory.create(builder.module));
        this.okHttpClientProvider = dagger.internal.DoubleCheck.provider(OkHttpClientFactory.create(builder.module, this.contextProvider));
        this.languageProviderProvider = dagger.internal.DoubleCheck.provider(DomainUtilsProviderFactory.create(builder.module));
        this.sharedPreferencesProvider = dagger.internal.DoubleCheck.provider(SharedPreferencesFactory.create(builder.module, this.contextProvider));
        this.accountRepositoryProvider = dagger.internal.DoubleCheck.provider(UtilsProviderFactory.create(builder.module));
        this.ttsManagerProvider = dagger.internal.DoubleCheck.provider(SettingsStoreFactory.create(builder.module));
        this.picassoProvider = dagger.internal.DoubleCheck.provider(PicassoFactory.create(builder.module, this.contextProvider));
        this.acceptLanguageProviderProvider = dagger.internal.DoubleCheck.provider(UserPrefsProviderFactory.create(builder.module));
        this.gsonProvider = dagger.internal.DoubleCheck.provider(GsonProviderFactory.create(builder.module));
        this.instagramAuthProvider = dagger.internal.DoubleCheck.provider(AnalyticsProviderFactory.create(builder.module, this.contextProvider));
        this.youTubeAuthProvider = dagger.internal.DoubleCheck.provider(DatabaseFactory.create(builder.module, this.contextProvider));
        this.eventBusProvider = dagger.internal.DoubleCheck.provider(EventBusProviderFactory.create(builder.module));
        this.completionNotifierProvider = dagger.internal.DoubleCheck.provider(SettingsUtilsFactory.create(builder.module));
        this.accountParamResolverProvider = dagger.internal.DoubleCheck.provider(CacheProviderFactory.create(builder.module, this.contextProvider));
        this.retrofitProvider = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(builder.module, this.contextProvider, this.accountParamResolverProvider, this.gsonProvider));
        this.apiKeyProviderProvider = dagger.internal.DoubleCheck.provider(SettingsCacheProviderFactory.create(builder.module));
    }

    @Override
    public Gson getGson() {
        return this.gsonProvider.get();
    }

    @Override
    public LanguageProvider getLanguageProvider() {
        return this.languageProviderProvider.get();
    }

    @Override
    public AccountRepository getAccountRepository() {
        return accountRepositoryProvider.get();
    }

    @Override
    public OkHttpClient getHttpClient() {
        return this.okHttpClientProvider.get();
    }

    @Override
    public InstagramAuth getInstagramAuth() {
        return this.instagramAuthProvider.get();
    }

    @Override
    public void init(Application graph) {
        // The application has no members to inject.
        MembersInjectors.noOp().injectMembers(graph);
    }

    @Override
    public EventBus getEventBus() {
        return this.eventBusProvider.get();
    }

    @Override
    public Context getContext() {
        // Returns the same cached Context that every Context-taking factory in initialize
        // receives.
        return this.contextProvider.get();
    }

    @Override
    public Picasso getPicasso() {
        return picassoProvider.get();
    }

    @Override
    public SharedPreferences getPreferences() {
        return sharedPreferencesProvider.get();
    }

    @Override
    public CompletionNotifier getCompletionNotifier() {
        return this.completionNotifierProvider.get();
    }

    @Override
    public AcceptLanguageProvider getAcceptLanguageProvider() {
        return this.acceptLanguageProviderProvider.get();
    }

    @Override
    public YouTubeAuth getYouTubeAuth() {
        return this.youTubeAuthProvider.get();
    }

    @Override
    public ApiKeyProvider getApiKeyProvider() {
        return this.apiKeyProviderProvider.get();
    }

    @Override
    public Retrofit getRetrofit() {
        // The first call triggers creation through the Retrofit factory; later calls return that
        // same Retrofit.
        return this.retrofitProvider.get();
    }

    @Override
    public TtsManager getTtsManager() {
        return this.ttsManagerProvider.get();

    }

    /**
     * Private, so instances come only from SettingsComponentBuilder.build, which has already
     * checked that the module is set.
     */
    private SettingsComponentImpl(final SettingsComponentBuilder builder) {
        initialize(builder);
    }

    /**
     * Collects the AppModule; the only state it holds is that one module.
     */
    public static final class SettingsComponentBuilder {
        private AppModule module;

        /**
         * A missing module fails here with IllegalStateException naming AppModule, before any
         * provider is created.
         */
        public AppComponentGraph build() {
            if (module == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new SettingsComponentImpl(this);
        }

        public SettingsComponentBuilder module(AppModule module) {
            // Rejects null at once with NullPointerException, so build() can fail only when
            // module() was never called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        private SettingsComponentBuilder() {
        }
    }
}

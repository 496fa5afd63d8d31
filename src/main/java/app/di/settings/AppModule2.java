/*
 * Holds the construction logic for settings, group-live, country, hash and auth objects. Each
 * method builds a fresh implementation from its arguments and returns it under an interface type.
 * The factories in this package call these methods from get(), and the module has no fields, so
 * every call creates a new object and nothing is shared through the module.
 */
package app.di.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.AuthService;
import app.api.AuthServiceImpl;

import app.settings.store.CountryPreferences;
import app.settings.store.CountryRepository;
import app.settings.store.HashRepository;
import app.settings.store.SettingsApi;
import app.settings.store.SettingsPreferences;
import app.settings.store.HashPreferences;
import app.settings.store.SettingsStore;
import app.settings.store.SettingsRemoteRepository;

import com.google.gson.Gson;
import com.ralsavik.apiv3.grouplive.GroupLiveRepository;
import com.ralsavik.apiv3.grouplive.GroupLiveRepositoryImpl;
import com.ralsavik.apiv3.grouplive.GroupLiveWebService;
import com.ralsavik.apiv3.grouplive.GroupLiveWebServiceImpl;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.LanguageProvider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class AppModule2 {
    /**
     * The empty constructor and lack of fields mean one instance can be handed to every factory
     * that takes an AppModule2.
     */
    public AppModule2() {
    }

    /**
     * Passes all three arguments straight to SettingsPreferences in the same order.
     */
    public SettingsStore provideSettingsStore(Context context, SharedPreferences preferences, AccountRepository accountRepository) {
        return new SettingsPreferences(context, preferences, accountRepository);
    }

    public GroupLiveRepository provideGroupLiveApi(GroupLiveWebService groupLiveWebService) {
        return new GroupLiveRepositoryImpl(groupLiveWebService);
    }

    /**
     * Retrofit, Context and LanguageProvider feed GroupLiveWebServiceImpl, and that result in turn
     * feeds provideGroupLiveApi.
     */
    public GroupLiveWebService provideGroupLiveClient(Retrofit retrofit, Context context, LanguageProvider languageProvider) {
        return new GroupLiveWebServiceImpl(retrofit, context, languageProvider);
    }

    public HashRepository provideHashRepository(Context context, SharedPreferences preferences) {
        return new HashPreferences(preferences);
    }

    public CountryRepository provideCountryRepository(Context context) {
        return new CountryPreferences(context);
    }

    /**
     * Forwards all seven arguments in declaration order to SettingsRemoteRepository;
     * SettingsFactory supplies them from seven separate providers.
     */
    public SettingsApi provideSettingsApi(Context context, SharedPreferences preferences, OkHttpClient httpClient, LanguageProvider languageProvider, AcceptLanguageProvider acceptLanguageProvider, Gson gson, AccountRepository accountRepository) {
        return new SettingsRemoteRepository(context, preferences, httpClient, languageProvider, acceptLanguageProvider, gson, accountRepository);
    }

    /**
     * AuthServiceImpl takes the client first and the context second, the reverse of this method's
     * parameter order, so keep the two swapped when editing either signature.
     */
    public AuthService provideAuthService(Context context, OkHttpClient httpClient, LanguageProvider languageProvider, AcceptLanguageProvider acceptLanguageProvider) {
        return new AuthServiceImpl(httpClient, context, languageProvider, acceptLanguageProvider);
    }
}

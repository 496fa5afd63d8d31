/*
 * Wires the settings fragments' presenters from three sources set on the Builder: the app-wide
 * graph, the presenter module, and AppModule2 for the settings stores and services. The
 * constructor turns graph getters into Providers and passes the shared ones (context, preferences,
 * accounts, settingsApi, settingsStore and the rest) to the per-store factories. Each inject
 * method then builds a presenter factory from them and a MembersInjector that sets the fragment's
 * fields. The constructor only assembles Providers; what each get() returns is up to the factories
 * and the graph.
 */
package app.di.settings;

import javax.inject.Provider;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.AuthService;
import app.settings.store.CountryRepository;
import app.settings.store.HashRepository;
import app.settings.store.SettingsApi;
import app.settings.store.SettingsStore;

import com.ralsavik.apiv3.grouplive.GroupLiveRepository;
import com.ralsavik.apiv3.grouplive.GroupLiveWebService;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.ui.AccountEditFragment;
import com.ralsavik.settingsmodule.ui.AccountEditFragmentMembersInjector;
import com.ralsavik.settingsmodule.ui.AccountListFragment;
import com.ralsavik.settingsmodule.ui.AccountListFragment_MembersInjector;
import com.ralsavik.settingsmodule.ui.AccountSettingsFragment;
import com.ralsavik.settingsmodule.ui.AccountSettingsFragmentMembersInjector;
import com.ralsavik.settingsmodule.ui.ChangePasswordFragment;
import com.ralsavik.settingsmodule.ui.ChangePasswordFragmentInjector;
import com.ralsavik.settingsmodule.ui.LinkedAccountsFragment;
import com.ralsavik.settingsmodule.ui.LinkedAccountsFragmentMembersInjector;
import com.ralsavik.settingsmodule.ui.LiveSettingsCategoryFragment;
import com.ralsavik.settingsmodule.ui.LiveSettingsFragment;
import com.ralsavik.settingsmodule.ui.NgUsersFragmentMembersInjector;
import com.ralsavik.settingsmodule.ui.PasswordSettingsFragment_MembersInjector;
import com.ralsavik.settingsmodule.ui.SettingsActivityMembersInjector;
import com.ralsavik.settingsmodule.ui.SettingsFragment;
import com.ralsavik.settingsmodule.ui.SettingsListFragment_MembersInjector;
import com.ralsavik.settingsmodule.ui.SettingsNgUsersFragment;
import com.ralsavik.settingsmodule.ui.TimeSlotsFragment;
import com.ralsavik.settingsmodule.ui.TimeSlotsFragmentMembersInjector;

import dagger.internal.Preconditions;

/**
 * The settings screens' component: built by each settings fragment from the application graph,
 * its SettingsPresenterModule (which holds the fragment as the view) and AppModule2, it fills the
 * fragment through that fragment's MembersInjector.
 */
public final class SettingsComponent implements SettingsInjector {
    /**
     * Handed as the first argument to every presenter factory, and to ApiClientFactory and
     * ServiceFactory.
     */
    private final SettingsPresenterModule resources;

    private final Provider<Context> context;

    private final Provider<SharedPreferences> preferences;

    private final Provider<AccountRepository> accounts;

    private final Provider<SettingsApi> settingsApi;

    private final Provider<SettingsStore> settingsStore;

    private final Provider<HashRepository> hashRepository;

    private final Provider<CountryRepository> countryRepository;

    private final Provider<GroupLiveRepository> groupLiveRepository;

    private final Provider<AuthService> authService;

    private final AppComponentGraph graph;

    private SettingsComponent(final Builder builder) {
        final AppComponentGraph g = builder.appDependencies;
        final AppModule2 m = builder.settingsModule;
        this.graph = g;
        this.resources = builder.resources;
        // Method references make these Providers: each get() calls the graph again, so whether the
        // same object comes back is up to AppComponentGraph.
        this.context = g::getContext;
        this.preferences = g::getPreferences;
        this.accounts = g::getAccountRepository;
        // settingsApi is built from context, preferences and accounts, so those three fields must
        // be set above this line; moving it earlier would pass null Providers.
        this.settingsApi = SettingsFactory.create(m, context, preferences, g::getHttpClient, g::getLanguageProvider,
                g::getAcceptLanguageProvider, g::getGson, accounts);
        this.settingsStore = RepositoryFactory.create(m, context, preferences, accounts);
        this.hashRepository = SettingsStoreFactory2.create(m, context, preferences);
        this.countryRepository = ApiConfigFactory.create(m, context);
        // The group live web service is needed only by its repository, so its Provider stays local
        // instead of becoming a field.
        final Provider<GroupLiveWebService> webService = GroupLiveClientFactory.create(m, g::getRetrofit, context, g::getLanguageProvider);
        this.groupLiveRepository = GroupLiveApiFactory.create(m, webService);
        // Unlike the factory-made Providers, this lambda calls provideAuthService with fresh graph
        // values on every get(), so any caching rests with AppModule2.
        this.authService = () -> m.provideAuthService(g.getContext(), g.getHttpClient(), g.getLanguageProvider(), g.getAcceptLanguageProvider());
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void injectTimeSlotsFragment(TimeSlotsFragment fragment) {
        // Each inject call builds a new presenter factory and injector; nothing is cached between
        // fragments.
        TimeSlotsFragmentMembersInjector.create(PlaybackPresenterFactory.create(resources, settingsApi, accounts))
                .injectMembers(fragment);
    }

    @Override
    public void injectLiveSettingsCategoryFragment(LiveSettingsCategoryFragment fragment) {
        PasswordSettingsFragment_MembersInjector.create(GroupLivePresenterFactory.create(resources, settingsApi, accounts,
                settingsStore, groupLiveRepository)).injectMembers(fragment);
    }

    @Override
    public void injectAccountListFragment(AccountListFragment fragment) {
        AccountListFragment_MembersInjector.create(ChatPresenterFactory.create(resources, hashRepository, settingsStore))
                .injectMembers(fragment);
    }

    @Override
    public void injectAccountSettingsFragment(AccountSettingsFragment fragment) {
        // Picasso is passed as a Provider over the graph's getter, so it is fetched only when
        // get() is called.
        AccountSettingsFragmentMembersInjector.create(graph::getPicasso,
                PasswordPresenterFactory.create(resources, settingsApi, accounts, graph::getGson)).injectMembers(fragment);
    }

    @Override
    public void injectLiveSettingsFragment(LiveSettingsFragment fragment) {
        // This fragment and SettingsFragment both get a second dependency from ApiClientFactory
        // over countryRepository, built anew for each call.
        SettingsListFragment_MembersInjector.create(LiveSettingsPresenterFactory.create(resources, settingsStore,
                graph::getCompletionNotifier, accounts, settingsApi), ApiClientFactory.create(resources, countryRepository))
                .injectMembers(fragment);
    }

    @Override
    public void injectSettingsFragment(SettingsFragment fragment) {
        SettingsActivityMembersInjector.create(SettingsPresenterFactory22.create(resources, settingsApi, accounts,
                graph::getTtsManager, preferences), graph::getEventBus, ApiClientFactory.create(resources, countryRepository))
                .injectMembers(fragment);
    }

    @Override
    public void injectChangePasswordFragment(ChangePasswordFragment fragment) {
        // The change-password and account-edit presenters take only the view module and
        // settingsApi.
        ChangePasswordFragmentInjector.create(ProfilePresenterFactory.create(resources, settingsApi)).injectMembers(fragment);
    }

    @Override
    public void injectAccountEditFragment(AccountEditFragment fragment) {
        AccountEditFragmentMembersInjector.create(UserPresenterFactory.create(resources, settingsApi)).injectMembers(fragment);
    }

    @Override
    public void injectLinkedAccountsFragment(LinkedAccountsFragment fragment) {
        // The only presenter given authService and the Instagram and YouTube auth helpers;
        // ServiceFactory adds a second dependency built from the module alone.
        LinkedAccountsFragmentMembersInjector.create(SettingsPresenterFactory.create(resources, authService, settingsApi,
                accounts, graph::getEventBus, graph::getInstagramAuth, graph::getYouTubeAuth, graph::getGson),
                ServiceFactory.create(resources)).injectMembers(fragment);
    }

    @Override
    public void injectUsersFragment(SettingsNgUsersFragment fragment) {
        NgUsersFragmentMembersInjector.create(SettingsPresenterFactory2.create(resources, settingsApi, accounts))
                .injectMembers(fragment);
    }

    /**
     * Each of the three setters must be called before build; calling one again replaces the
     * earlier value.
     */
    public static final class Builder {
        private AppComponentGraph appDependencies;

        private SettingsPresenterModule resources;

        private AppModule2 settingsModule;

        private Builder() {
        }

        public Builder setAppDependencies(AppComponentGraph appDependencies) {
            // checkNotNull rejects null here with a NullPointerException, so the null check in
            // build only catches a setter that was never called.
            this.appDependencies = Preconditions.checkNotNull(appDependencies);
            return this;
        }

        public Builder setResources(SettingsPresenterModule resources) {
            this.resources = Preconditions.checkNotNull(resources);
            return this;
        }

        public Builder setSettingsModule(AppModule2 settingsModule) {
            this.settingsModule = Preconditions.checkNotNull(settingsModule);
            return this;
        }

        /**
         * Throws IllegalStateException when a part was never set.
         */
        public SettingsComponent build() {
            if (appDependencies == null || resources == null || settingsModule == null) {
                throw new IllegalStateException("app dependencies, resources and settings module must be set");
            }
            // The Builder's values are copied into the component's final fields, so changing the
            // Builder afterward does not affect this component.
            return new SettingsComponent(this);
        }
    }
}

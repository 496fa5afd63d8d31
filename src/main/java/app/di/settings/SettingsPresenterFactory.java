/*
 * Produces BillingPresenter for injection from seven dependencies: auth service, settings API,
 * account repository, event bus, Instagram auth, YouTube auth and Gson. get() resolves them in
 * that order and passes them to the module, which builds a new SnsLinkPresenter each time, so no
 * presenter is cached here. Providers are called only inside get(), so a missing binding shows up
 * at injection time, not at construction.
 */
package app.di.settings;

import javax.inject.Provider;
import app.api.AuthService;
import app.auth.instagram.InstagramAuth;
import app.auth.youtube.YouTubeAuth;
import app.settings.store.SettingsApi;

import com.google.gson.Gson;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.BillingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;

/**
 * Produces BillingPresenter via provideSnsLinkPresenter. The module pairs it with
 * accountSwitchView, which is null unless the module was built from the AccountSwitchView
 * constructor.
 */
public final class SettingsPresenterFactory implements Factory<BillingPresenter> {
    /**
     * Supplies accountSwitchView to each presenter it builds.
     */
    private final SettingsPresenterModule module;

    /**
     * Resolved first in get(), although the module passes it to SnsLinkPresenter after the
     * settings API.
     */
    private final Provider<AuthService> authServiceProvider;

    private final Provider<SettingsApi> settingsApiProvider;

    private final Provider<AccountRepository> accountRepositoryProvider;

    private final Provider<EventBus> eventBusProvider;

    /**
     * The Instagram and YouTube auth providers are passed on as the fifth and sixth dependencies.
     */
    private final Provider<InstagramAuth> instagramAuthProvider;

    private final Provider<YouTubeAuth> youtubeAuthProvider;

    private final Provider<Gson> gsonProvider;

    /**
     * Only stores the eight references; no provider is called here.
     */
    public SettingsPresenterFactory(final SettingsPresenterModule module,
                                    final Provider<AuthService> authServiceProvider,
                                    final Provider<SettingsApi> settingsApiProvider,
                                    final Provider<AccountRepository> accountRepositoryProvider,
                                    final Provider<EventBus> eventBusProvider,
                                    final Provider<InstagramAuth> instagramAuthProvider, final Provider<YouTubeAuth> youtubeAuthProvider,
                                    final Provider<Gson> gsonProvider) {
        this.module = module;
        this.authServiceProvider = authServiceProvider;
        this.settingsApiProvider = settingsApiProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.eventBusProvider = eventBusProvider;
        this.instagramAuthProvider = instagramAuthProvider;
        this.youtubeAuthProvider = youtubeAuthProvider;
        this.gsonProvider = gsonProvider;
    }

    public static Factory<BillingPresenter> create(final SettingsPresenterModule module,
                                             final Provider<AuthService> authServiceProvider,
                                             final Provider<SettingsApi> settingsApiProvider,
                                             final Provider<AccountRepository> accountRepositoryProvider,
                                             final Provider<EventBus> eventBusProvider,
                                             final Provider<InstagramAuth> instagramAuthProvider, final Provider<YouTubeAuth> youtubeAuthProvider,
                                             final Provider<Gson> gsonProvider) {
        return new SettingsPresenterFactory(module, authServiceProvider, settingsApiProvider,
                accountRepositoryProvider, eventBusProvider, instagramAuthProvider, youtubeAuthProvider, gsonProvider);
    }

    @Override
    public BillingPresenter get() {
        // Resolution order here does not fix the presenter's argument order:
        // provideSnsLinkPresenter swaps service and settingsApi when it calls the SnsLinkPresenter
        // constructor. A null result would throw NullPointerException with the message below.
        return Preconditions.checkNotNull(this.module.provideSnsLinkPresenter(this.authServiceProvider.get(), this.settingsApiProvider
                .get(), this.accountRepositoryProvider.get(), this.eventBusProvider.get(), this.instagramAuthProvider
                .get(), this.youtubeAuthProvider.get(), this.gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}

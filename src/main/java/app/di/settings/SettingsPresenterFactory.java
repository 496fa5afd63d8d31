package app.di.settings;

import app.api.AuthService;
import app.auth.instagram.InstagramAuth;
import app.auth.youtube.YouTubeAuth;
import app.settings.store.SettingsApi;

import com.google.gson.e_2;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.BillingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;

/**
 * Produces BillingPresenter via provideSettingsPresenter. The module pairs it with
 * accountSwitchView, which is null unless the module was built from the AccountSwitchView
 * constructor.
 */
public final class SettingsPresenterFactory implements Factory<BillingPresenter> {
    private final SettingsPresenterModule module;

    private final g.a.a<AuthService> authServiceProvider;

    private final g.a.a<SettingsApi> settingsApiProvider;

    private final g.a.a<AccountRepository> accountRepositoryProvider;

    private final g.a.a<EventBus> eventBusProvider;

    private final g.a.a<InstagramAuth> instagramAuthProvider;

    private final g.a.a<YouTubeAuth> youtubeAuthProvider;

    private final g.a.a<e_2> gsonProvider;

    /**
     * Holds seven providers and leaves them untouched until get().
     */
    public SettingsPresenterFactory(final SettingsPresenterModule module,
                                    final g.a.a<AuthService> authServiceProvider,
                                    final g.a.a<SettingsApi> settingsApiProvider,
                                    final g.a.a<AccountRepository> accountRepositoryProvider,
                                    final g.a.a<EventBus> eventBusProvider,
                                    final g.a.a<InstagramAuth> instagramAuthProvider, final g.a.a<YouTubeAuth> youtubeAuthProvider,
                                    final g.a.a<e_2> gsonProvider) {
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
                                             final g.a.a<AuthService> authServiceProvider,
                                             final g.a.a<SettingsApi> settingsApiProvider,
                                             final g.a.a<AccountRepository> accountRepositoryProvider,
                                             final g.a.a<EventBus> eventBusProvider,
                                             final g.a.a<InstagramAuth> instagramAuthProvider, final g.a.a<YouTubeAuth> youtubeAuthProvider,
                                             final g.a.a<e_2> gsonProvider) {
        return new SettingsPresenterFactory(module, authServiceProvider, settingsApiProvider,
                accountRepositoryProvider, eventBusProvider, instagramAuthProvider, youtubeAuthProvider, gsonProvider);
    }

    /**
     * Providers are passed in the module method's order, auth service first and settings API
     * second. The module then swaps those two when it calls the presenter constructor, so keep
     * both orders in step when editing either. All seven are resolved on every get(), and a null
     * result throws a NullPointerException.
     */
    @Override
    public BillingPresenter get() {
        return Preconditions.checkNotNull(this.module.provideSettingsPresenter(this.authServiceProvider.get(), this.settingsApiProvider
                .get(), this.accountRepositoryProvider.get(), this.eventBusProvider.get(), this.instagramAuthProvider
                .get(), this.youtubeAuthProvider.get(), this.gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}

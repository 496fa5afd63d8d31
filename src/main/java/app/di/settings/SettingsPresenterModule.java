/*
 * Creates the settings screens' presenters and a few helpers. Each constructor except the
 * AccountListFragment one stores a single view and leaves the other fields null, so an instance
 * only serves the presenter whose view it was given; the other view-taking provide methods would
 * pass a null view. The provide methods take their other dependencies as arguments and construct a
 * new object on every call, keeping no state besides the view fields.
 */
package app.di.settings;

import android.content.SharedPreferences;

import app.api.AuthService;
import app.auth.instagram.InstagramAuth;
import app.auth.youtube.YouTubeAuth;
import app.core.settings.language.LanguageStore;
import app.settings.repository.SettingsRepository;
import app.settings.store.CountryRepository;
import app.settings.store.HashRepository;
import app.settings.store.SettingsApi;
import app.settings.store.SettingsStore;
import app.support.TwitterLogin;
import app.support.TwitterLoginImpl;

import com.google.gson.Gson;
import com.ralsavik.apiv3.grouplive.GroupLiveRepository;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.AccountActions;
import com.ralsavik.settingsmodule.presenter.AccountPresenter;
import com.ralsavik.settingsmodule.presenter.AccountSwitchView;
import com.ralsavik.settingsmodule.presenter.AccountView;
import com.ralsavik.settingsmodule.presenter.BillingPresenter;
import com.ralsavik.settingsmodule.presenter.LinkAccountPresenter;
import com.ralsavik.settingsmodule.presenter.LinkAccountPresenterImpl;
import com.ralsavik.settingsmodule.presenter.LinkedAccountView;
import com.ralsavik.settingsmodule.presenter.LiveSettingsCategoryPresenter;
import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter;
import com.ralsavik.settingsmodule.presenter.LiveSettingsView;
import com.ralsavik.settingsmodule.presenter.NgUserView;
import com.ralsavik.settingsmodule.presenter.NgWordActions;
import com.ralsavik.settingsmodule.presenter.NgWordPresenter;
import com.ralsavik.settingsmodule.presenter.NgWordView;
import com.ralsavik.settingsmodule.presenter.NotificationActions;
import com.ralsavik.settingsmodule.presenter.PasswordActions;
import com.ralsavik.settingsmodule.presenter.PasswordView;
import com.ralsavik.settingsmodule.presenter.ScheduleActions;
import com.ralsavik.settingsmodule.presenter.SchedulePresenter;
import com.ralsavik.settingsmodule.presenter.ScheduleView;
import com.ralsavik.settingsmodule.presenter.SettingsContract;
import com.ralsavik.settingsmodule.presenter.SettingsPasswordPresenter;
import com.ralsavik.settingsmodule.presenter.SettingsPresenter;
import com.ralsavik.settingsmodule.presenter.LiveSettingsActions;
import com.ralsavik.settingsmodule.presenter.SettingsView;
import com.ralsavik.settingsmodule.presenter.SnsLinkPresenter;
import com.ralsavik.settingsmodule.ui.AccountListFragment;
import com.ralsavik.settingsmodule.utils.CompletionNotifier;
import com.ralsavik.settingsmodule.utils.TtsManager;

import org.greenrobot.eventbus.EventBus;

public class SettingsPresenterModule {
    /**
     * All nine view fields start null; at most one is set per instance, and none is reassigned
     * after construction.
     */
    private SettingsView settingsView;
    private AccountView accountView;
    private LiveSettingsView liveSettingsView;
    private PasswordView passwordView;
    private ScheduleView scheduleView;
    private AccountSwitchView accountSwitchView;
    private NgWordView ngWordView;
    private NgUserView ngUserView;
    private LinkedAccountView linkedAccountView;


    /**
     * The constructors differ only by parameter type, so a bare null argument is ambiguous at
     * compile time and callers must pass a typed view.
     */
    public SettingsPresenterModule(SettingsView settingsView) {
        this.settingsView = settingsView;
    }

    public SettingsPresenterModule(ScheduleView scheduleView) {
        this.scheduleView = scheduleView;
    }

    public SettingsPresenterModule(LinkedAccountView linkedAccountView) {
        this.linkedAccountView= linkedAccountView;

    }

    public SettingsPresenterModule(AccountView accountView) {
        this.accountView = accountView;
    }

    public SettingsPresenterModule(PasswordView passwordView) {
        this.passwordView = passwordView;
    }

    public SettingsPresenterModule(NgWordView ngWordView) {
        this.ngWordView = ngWordView;
    }

    public SettingsPresenterModule(AccountSwitchView accountSwitchView) {
        this.accountSwitchView = accountSwitchView;
    }

    public SettingsPresenterModule(LiveSettingsView liveSettingsView) {
        this.liveSettingsView = liveSettingsView;
    }

    public SettingsPresenterModule(NgUserView ngUserView) {
        this.ngUserView = ngUserView;
    }

    /**
     * Leaves every view field null, so any view-taking provide method on this instance hands its
     * presenter a null view.
     */
    public SettingsPresenterModule(AccountListFragment accountListFragment) {
        // The account list keeps no view here.
    }

    /**
     * Uses no view, so it works whichever constructor built the module.
     */
    public SettingsRepository provideSettingsRepository(HashRepository hashRepository, SettingsStore store) {
        return new SettingsRepository(hashRepository,store);
    }

    /**
     * Uses liveSettingsView and puts it first, followed by store, notifier, repository and API.
     */
    public LiveSettingsActions provideLiveSettingsPresenter(SettingsStore store, CompletionNotifier utils, AccountRepository repository, SettingsApi settingsApi) {
        return new LiveSettingsPresenter(liveSettingsView, store, utils, repository, settingsApi);
    }

    /**
     * Passes ngUserView as the presenter's view.
     */
    public NotificationActions provideLiveSettingsCategoryPresenter(SettingsApi settingsApi, AccountRepository repository, SettingsStore store, GroupLiveRepository liveRepository) {
        return new LiveSettingsCategoryPresenter(ngUserView, settingsApi, repository, store, liveRepository);
    }

    /**
     * Uses linkedAccountView and returns the LinkAccountPresenterImpl implementation.
     */
    public LinkAccountPresenter provideLinkAccountPresenter(SettingsApi settingsApi, AccountRepository repository, Gson gson) {
        return new LinkAccountPresenterImpl(linkedAccountView, settingsApi, repository, gson);
    }

    /**
     * The method receives service before settingsApi, but SnsLinkPresenter is given settingsApi
     * before service; the view passed is accountSwitchView.
     */
    public BillingPresenter provideSnsLinkPresenter(AuthService service, SettingsApi settingsApi, AccountRepository repository, EventBus eventBus, InstagramAuth instagramAuth, YouTubeAuth youtubeAuth, Gson gson) {
        return new SnsLinkPresenter(accountSwitchView, settingsApi, service, repository, eventBus, instagramAuth, youtubeAuth, gson);
    }

    /**
     * Uses accountView and needs only the settings API.
     */
    public AccountActions provideAccountPresenter(SettingsApi settingsApi) {
        return new AccountPresenter(accountView, settingsApi);
    }

    /**
     * Uses ngWordView together with the settings API and account repository.
     */
    public NgWordActions provideNgWordPresenter(SettingsApi settingsApi, AccountRepository repository) {
        return new NgWordPresenter(ngWordView, settingsApi, repository);
    }

    /**
     * Uses scheduleView together with the settings API and account repository.
     */
    public ScheduleActions provideSchedulePresenter(SettingsApi settingsApi, AccountRepository repository) {
        return new SchedulePresenter(scheduleView, settingsApi, repository);
    }

    public PasswordActions providePasswordSettingsPresenter(SettingsApi settingsApi) {
        return new SettingsPasswordPresenter(passwordView, settingsApi);
    }

    /**
     * Uses settingsView and is the only provide method here that takes SharedPreferences.
     */
    public SettingsContract provideSettingsPresenter(SettingsApi api, AccountRepository domainUtils, TtsManager  utils, SharedPreferences preferences) {
        return new SettingsPresenter(settingsView, api, domainUtils, utils, preferences);
    }

    /**
     * Uses no view; wraps the given CountryRepository in a new LanguageStore.
     */
    public LanguageStore provideLanguageStore(CountryRepository store) {
        return new LanguageStore(store);
    }

    /**
     * Takes no arguments and no view, and returns a new TwitterLoginImpl on each call.
     */
    public TwitterLogin provideTwitterLogin() {
        return new TwitterLoginImpl();
    }
}

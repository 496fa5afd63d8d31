/*
 * Wires the application-wide object graph and hands out per-activity injectors. A builder takes
 * the AppModule, and initialize wraps each module factory in DoubleCheck so every app-level object
 * is created once on first use and then shared. activityComponent returns a fresh
 * ActivityComponentImpl on each call. That implementation builds new account linkers, sessions,
 * presenters and settings stores each time, taking app-level values from the shared providers.
 */
package com.ralsavik.TCLive.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.BluetoothHeadsetInjector;
import com.ralsavik.TCLive.OverlayViewController;
import com.ralsavik.TCLive.OverlayViewControllerInjector;
import com.ralsavik.TCLive.VideoModeViewController;
import com.ralsavik.TCLive.accountlink.AccountLinker;
import com.ralsavik.TCLive.intagram.ImagePresenter;
import com.ralsavik.TCLive.intagram.InstagramChoosePictureActivity;
import com.ralsavik.TCLive.intagram.InstagramChoosePictureActivity_MembersInjector;
import com.ralsavik.TCLive.intagram.InstagramParser;
import com.ralsavik.TCLive.license.LicenceActivity;
import com.ralsavik.TCLive.license.LicenceActivityInjector;
import com.ralsavik.TCLive.license.LicenceActions;
import com.ralsavik.TCLive.session.Session;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;
import app.settings.store.SettingsStore;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {

	/**
	 * All nine providers are assigned in initialize and never change afterward.
	 */
	private Provider<Context> context;

	private Provider<SharedPreferences> preferences;

	private Provider<AcceptLanguageProvider> appUtils;

	private Provider<OkHttpClient> okHttpClient;

	private Provider<com.google.gson.Gson> gson;

	private Provider<InstagramParser> instagramHelper;

	private Provider<BaseApplication> application;

	private Provider<BluetoothHeadsetClient> bluetoothHeadset;

	/**
	 * Holds the application viewed as AccountRepository, through AppUtilsFactory; it feeds only
	 * the settings store.
	 */
	private Provider<AccountRepository> domainUtilsProvider;

	private DaggerAppComponent(AppModule appModuleParam) {

		initialize(appModuleParam);
	}

	public static DaggerAppComponentBuilder builder() {
		return new DaggerAppComponentBuilder();
	}

	/**
	 * Order matters: context and gson are assigned before the factories that take them, because
	 * each factory keeps the provider reference it is given; reordering would hand it null.
	 */
	private void initialize(final AppModule appModuleParam) {
		this.bluetoothHeadset = DoubleCheck.provider(BluetoothHeadsetFactory.create(appModuleParam));
		this.application = DoubleCheck.provider(ApplicationFactory.create(appModuleParam));
		this.context = DoubleCheck.provider(ContextFactory.create(appModuleParam));
		this.preferences = DoubleCheck.provider(ProvideSharedPreferencesFactory.create(appModuleParam, context));
		this.appUtils = DoubleCheck.provider(ProvideUtilFactory.create(appModuleParam));
		this.okHttpClient = DoubleCheck.provider(ProvideOkHttpClientFactory.create(appModuleParam, context));
		this.gson = DoubleCheck.provider(ProvideGsonFactory.create(appModuleParam));
		this.instagramHelper = DoubleCheck.provider(ProvideInstagramParserFactory.create(appModuleParam, gson));
		this.domainUtilsProvider = DoubleCheck.provider(AppUtilsFactory.create(appModuleParam));
	}

	@Override
	public void inject(BaseApplication baseApplication) {
		injectApplication(baseApplication);
	}

	@Override
	public ActivityInjector activityComponent(ActivityModule activityModule) {
		// A null module throws NullPointerException here rather than later inside a provider.
		Preconditions.checkNotNull(activityModule);
		// Not cached: each activity's BaseActivity.onCreate gets its own instance with its own
		// ServiceModule.
		return new ActivityComponentImpl(activityModule);
	}

	private BaseApplication injectApplication(BaseApplication instance) {
		BluetoothHeadsetInjector.injectBluetoothHeadset(instance, bluetoothHeadset.get());
		return instance;
	}

	public static final class DaggerAppComponentBuilder {
		private AppModule appModule;

		private DaggerAppComponentBuilder() {

		}

		public AppComponent build() {
			// Throws IllegalStateException if appModule was never set.
			Preconditions.checkBuilderRequirement(appModule, AppModule.class);
			return new DaggerAppComponent(appModule);
		}

		public DaggerAppComponentBuilder appModule(AppModule appModule) {
			Preconditions.checkNotNull(appModule);
			this.appModule = appModule;
			return this;
		}
	}

	private final class ActivityComponentImpl implements ActivityInjector 
	{
		private final ActivityModule activityModule;

		private final ServiceModule serviceModule;

		private ActivityComponentImpl(ActivityModule activityModuleParam) {
			// ServiceModule has no fields, so one per activity component is enough.
			this.serviceModule = new ServiceModule();
			this.activityModule = activityModuleParam;
		}

		/**
		 * Not memoized: every call builds a new AccountLinker, so an overlay controller's session
		 * and an Instagram presenter never share one.
		 */
		private AccountLinker getClient() {
			return ApiClientFactory.provideApiClient(serviceModule, application.get(), preferences.get(), appUtils.get(), okHttpClient.get(), instagramHelper.get(), context.get());
		}

		/**
		 * Besides the session, one call builds two objects: a new AccountLinker and a new settings
		 * store.
		 */
		private Session getSessionManager() {
			return SessionManagerFactory.provideSessionManager(activityModule, getClient(), application.get(), getStorage());
		}

		private ImagePresenter getInstagram() {
			return InstagramFactory.provideInstagram(activityModule, getClient());
		}

		/**
		 * Needs no account linker, only the activity and the application.
		 */
		private LicenceActions getLicence() {
			return LicenceFactory.provideLicence(activityModule, application.get());
		}

		private SettingsStore getStorage() {
			// Combines the shared context and preferences with the application as
			// AccountRepository.
			return PreferenceStoreFactory.providePreferenceStore(serviceModule, context.get(), preferences.get(), domainUtilsProvider.get());
		}

		private InstagramChoosePictureActivity injectInstagramChoosePictureActivity(InstagramChoosePictureActivity instance) {
			InstagramChoosePictureActivity_MembersInjector.injectPresenter(instance, getInstagram());
			return instance;
		}

		private LicenceActivity injectLicenceActivity(LicenceActivity instance) {
			LicenceActivityInjector.injectActions(instance, getLicence());
			return instance;
		}

		/**
		 * The session is new for each injection, while the Bluetooth client is the app-wide one,
		 * the same instance the application received.
		 */
		private OverlayViewController injectOverlayViewController(OverlayViewController instance) {
			OverlayViewControllerInjector.injectSession(instance, getSessionManager());
			OverlayViewControllerInjector.injectBluetoothClient(instance, bluetoothHeadset.get());
			return instance;
		}

		@Override
		public void injectOverlayController(OverlayViewController overlayViewController) {
			injectOverlayViewController(overlayViewController);
		}

		@Override
		public void injectLicence(LicenceActivity licenceActivity) {
			injectLicenceActivity(licenceActivity);
		}

		@Override
		public void injectInstagramPicker(InstagramChoosePictureActivity ac) {
			injectInstagramChoosePictureActivity(ac);
		}

		@Override
		public void injectVideoModeController(VideoModeViewController videoModeViewController) {

		}
	}
}

/*
 * Builds the login-screen object graph on top of an AppComponent and injects presenters into the
 * login activity and fragments. initialize wires everything in one pass. App-wide objects are
 * reached through small Factory adapters that call the parent component on every get(). An
 * AuthService provider is built from four of those adapters via NetworkFactory. Each presenter
 * factory then feeds the members injector for one screen. The adapters and presenter factories
 * created here keep no instance. The builder requires a LoginModule and an AppComponent, and it
 * defaults the NetworkModule.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.MembersInjector;

import javax.inject.Provider;
import android.content.Context;

import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.LanguageProvider;
import com.ralsavik.login.presenter.CreateAccountContract;
import com.ralsavik.login.presenter.CreateNameContract;
import com.ralsavik.login.presenter.EmailLoginContract;
import com.ralsavik.login.presenter.ForgotPasswordContract;
import com.ralsavik.login.presenter.LoginCodeContract;
import com.ralsavik.login.presenter.SocialLoginContract;
import com.ralsavik.login.ui.AuthCodeFragment;
import com.ralsavik.login.ui.AuthCodeFragmentMembersInjector;
import com.ralsavik.login.ui.CreateAccountFragment;
import com.ralsavik.login.ui.CreateAccountFragmentMembersInjector;
import com.ralsavik.login.ui.CreateNameFragment;
import com.ralsavik.login.ui.CreateNameFragmentMembersInjector;
import com.ralsavik.login.ui.EmailLoginFragment;
import com.ralsavik.login.ui.EmailLoginFragment_MembersInjector;
import com.ralsavik.login.ui.ForgotPasswordFragment;
import com.ralsavik.login.ui.ForgotPasswordFragmentMembersInjector;
import com.ralsavik.login.ui.LoginActivity;
import com.ralsavik.login.ui.LoginActivityMembersInjector;

import app.api.AuthService;
import app.support.TwitterLogin;
import app.auth.instagram.InstagramAuth;
import app.di.settings.NetworkFactory;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public final class LoginComponentImpl implements LoginComponent {
  private Provider<EventBus> eventBusProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Context> contextProvider;

  private Provider<LanguageProvider> userPrefsProvider;

  /**
   * This provider yields the parent's AcceptLanguageProvider, which NetworkFactory uses when
   * building the AuthService.
   */
  private Provider<AcceptLanguageProvider> networkStateProvider;

  /**
   * Supplies the AuthService that every presenter factory in initialize receives.
   */
  private Provider<AuthService> repositoryProvider;

  private Provider<InstagramAuth> sessionProvider;

  private Provider<AccountRepository> tokenProvider;

  /**
   * Yields the SocialLoginContract that is injected into LoginActivity.
   */
  private Provider<SocialLoginContract> loginPresenterProvider;

  /**
   * Yields the TwitterLogin that LoginActivity's injector is also created from.
   */
  private Provider<TwitterLogin> loginRepositoryProvider;

  private MembersInjector<LoginActivity> loginActivityInjector;

  /**
   * Yields a LoginCodeContract. The screen that receives it is AuthCodeFragment, through
   * loginFragmentInjector.
   */
  private Provider<LoginCodeContract> emailPresenterProvider;

  private MembersInjector<AuthCodeFragment> loginFragmentInjector;

  private Provider<CreateAccountContract> createAccountPresenterProvider;

  private MembersInjector<CreateAccountFragment> createAccountFragmentInjector;

  private Provider<CreateNameContract> createNamePresenterProvider;

  private MembersInjector<CreateNameFragment> createNameFragmentInjector;

  private Provider<EmailLoginContract> emailLoginPresenterProvider;

  private MembersInjector<EmailLoginFragment> emailLoginFragmentInjector;

  private Provider<ForgotPasswordContract> forgotPasswordPresenterProvider;

  private MembersInjector<ForgotPasswordFragment> forgotPasswordFragmentInjector;

  private LoginComponentImpl(LoginComponentBuilder builder) {
    initialize(builder);
  }

  public static LoginComponentBuilder builder() {
    return new LoginComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final LoginComponentBuilder builder) {
    // Each anonymous Factory captures builder.appComponent when it is constructed and forwards to
    // it on every get(). A null from the parent fails with a NullPointerException instead of being
    // injected.
    this.eventBusProvider =
        new Factory<EventBus>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public EventBus get() {
            return Preconditions.checkNotNull(
                appComponent.getEventBus(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.okHttpClientProvider =
        new Factory<OkHttpClient>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public OkHttpClient get() {
            return Preconditions.checkNotNull(
                appComponent.getHttpClient(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.contextProvider =
        new Factory<Context>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Context get() {
            return Preconditions.checkNotNull(
                appComponent.getContext(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.userPrefsProvider =
        new Factory<LanguageProvider>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public LanguageProvider get() {
            return Preconditions.checkNotNull(
                appComponent.getLanguageProvider(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.networkStateProvider =
        new Factory<AcceptLanguageProvider>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public AcceptLanguageProvider get() {
            return Preconditions.checkNotNull(
                appComponent.getAcceptLanguageProvider(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // AuthService depends on four app-level providers. Those adapters must be assigned above this
    // line, or NetworkFactory would receive null fields.
    this.repositoryProvider =
        NetworkFactory.create(
            builder.networkModule,
            contextProvider,
            okHttpClientProvider,
            userPrefsProvider,
            networkStateProvider);
    // The Instagram auth and account repository adapters are consumed only by the social login
    // presenter factory below.
    this.sessionProvider =
        new Factory<InstagramAuth>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public InstagramAuth get() {
            return Preconditions.checkNotNull(
                appComponent.getInstagramAuth(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.tokenProvider =
        new Factory<AccountRepository>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public AccountRepository get() {
            return Preconditions.checkNotNull(
                appComponent.getAccountRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Combines the event bus, AuthService, InstagramAuth and AccountRepository into the
    // SocialLoginContract for LoginActivity.
    this.loginPresenterProvider =
        SessionPresenterFactory.create(
            builder.loginModule,
            eventBusProvider,
            repositoryProvider,
            sessionProvider,
            tokenProvider);
    this.loginRepositoryProvider = RepositoryFactory.create(builder.loginModule);
    // The activity injector is created from both the social login presenter provider and the
    // TwitterLogin provider.
    this.loginActivityInjector =
        LoginActivityMembersInjector.create(loginPresenterProvider, loginRepositoryProvider);
    // LoginPresenterFactory produces a LoginCodeContract, which reaches AuthCodeFragment through
    // loginFragmentInjector.
    this.emailPresenterProvider = LoginPresenterFactory.create(builder.loginModule, repositoryProvider);
    this.loginFragmentInjector =
        AuthCodeFragmentMembersInjector.create(emailPresenterProvider);
    // The remaining screens follow the same pattern: a presenter factory over the shared
    // AuthService provider, then a members injector built from that factory. The factories must
    // come before their injectors.
    this.createAccountPresenterProvider =
        CreateAccountPresenterFactory.create(
            builder.loginModule, eventBusProvider, repositoryProvider);
    this.createAccountFragmentInjector =
        CreateAccountFragmentMembersInjector.create(createAccountPresenterProvider);
    this.createNamePresenterProvider =
        CreateNamePresenterFactory.create(builder.loginModule, repositoryProvider);
    this.createNameFragmentInjector =
        CreateNameFragmentMembersInjector.create(createNamePresenterProvider);
    this.emailLoginPresenterProvider =
        EmailLoginPresenterFactory.create(builder.loginModule, repositoryProvider);
    this.emailLoginFragmentInjector =
        EmailLoginFragment_MembersInjector.create(emailLoginPresenterProvider);
    this.forgotPasswordPresenterProvider =
        ForgotPasswordPresenterFactory.create(builder.loginModule, repositoryProvider);
    this.forgotPasswordFragmentInjector =
        ForgotPasswordFragmentMembersInjector.create(forgotPasswordPresenterProvider);
  }

  @Override
  public void injectLoginFragment(AuthCodeFragment loginFragment) {
    loginFragmentInjector.injectMembers(loginFragment);
  }

  @Override
  public void injectForgotPasswordFragment(ForgotPasswordFragment forgotPasswordFragment) {
    forgotPasswordFragmentInjector.injectMembers(forgotPasswordFragment);
  }

  @Override
  public void injectCreateNameFragment(CreateNameFragment createNameFragment) {
    createNameFragmentInjector.injectMembers(createNameFragment);
  }

  @Override
  public void injectLoginActivity(LoginActivity loginActivity) {
    loginActivityInjector.injectMembers(loginActivity);
  }

  @Override
  public void injectEmailLoginFragment(EmailLoginFragment emailLoginFragment) {
    emailLoginFragmentInjector.injectMembers(emailLoginFragment);
  }

  @Override
  public void injectCreateAccountFragment(CreateAccountFragment createAccountFragment) {
    createAccountFragmentInjector.injectMembers(createAccountFragment);
  }

  public static final class LoginComponentBuilder {
    private LoginModule loginModule;

    private NetworkModule networkModule;

    private AppComponent appComponent;

    private LoginComponentBuilder() {}

    /**
     * If no NetworkModule was set, a default one is stored on the builder itself, so a second
     * build() reuses it. A missing LoginModule or AppComponent raises IllegalStateException before
     * any wiring happens.
     */
    public LoginComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (loginModule == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new LoginComponentImpl(this);
    }

    public LoginComponentBuilder setLoginModule(LoginModule loginModule) {
      this.loginModule = Preconditions.checkNotNull(loginModule);
      return this;
    }

    public LoginComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Optional. The module given here is the one NetworkFactory receives when the AuthService
     * provider is created.
     */
    public LoginComponentBuilder setNetworkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}

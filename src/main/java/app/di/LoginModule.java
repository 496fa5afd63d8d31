/*
 * Creates the presenter for each login screen, passing it the view held by this module together
 * with the services supplied by the caller. Each constructor sets exactly one of the six view
 * fields and leaves the others null. A module therefore wires a real view only into the presenter
 * for the screen it was built for; the other provide methods still return presenters, but with a
 * null view. The Twitter login object is created independently of any view.
 */
package app.di;

import com.ralsavik.login.presenter.CreateAccountContract;
import com.ralsavik.login.presenter.CreateAccountPresenter;
import com.ralsavik.login.presenter.CreateAccountView;
import com.ralsavik.login.presenter.CreateNameContract;
import com.ralsavik.login.presenter.CreateNamePresenter;
import com.ralsavik.login.presenter.CreateNameView;
import com.ralsavik.login.presenter.EmailLoginContract;
import com.ralsavik.login.presenter.EmailLoginPresenter;
import com.ralsavik.login.presenter.EmailLoginView;
import com.ralsavik.login.presenter.ForgotPasswordContract;
import com.ralsavik.login.presenter.ForgotPasswordPresenter;
import com.ralsavik.login.presenter.ForgotPasswordView;
import com.ralsavik.login.presenter.LoginCodeContract;
import com.ralsavik.login.presenter.LoginCodePresenter;
import com.ralsavik.login.presenter.LoginCodeView;
import com.ralsavik.login.presenter.SocialLoginContract;
import com.ralsavik.login.presenter.SocialLoginPresenter;
import com.ralsavik.login.presenter.SocialLoginView;
import com.ralsavik.login.ui.CreateAccountFragment;

import app.api.AuthService;
import app.support.TwitterLogin;
import app.support.TwitterLoginImpl;
import app.auth.instagram.InstagramAuth;

import com.ralsavik.domainmodule.utils.AccountRepository;

import org.greenrobot.eventbus.EventBus;

public class LoginModule {

  private SocialLoginView navigator;

  private LoginCodeView loginRouter;

  private CreateAccountView createAccountRouter;

  private CreateNameView createNameRouter;

  private EmailLoginView emailLoginRouter;

  private ForgotPasswordView forgotPasswordRouter;

  /**
   * For the social login screen: only navigator is set, and provideSessionPresenter passes it on.
   */
  public LoginModule(SocialLoginView navigator) {
    this.navigator = navigator;
  }

  /**
   * ログイン時インジェクト
   *
   * @param authService データ取得
   * @return LoginCodeContract
   */
  public LoginCodeContract provideLoginPresenter(AuthService authService) {
    // loginRouter is non-null only when the module was built with the LoginCodeView constructor.
    return new LoginCodePresenter(loginRouter, authService);
  }

  /**
   * 会員登録インジェクト
   *
   * @param eventBus イベント通知
   * @param authService データ取得
   * @return CreateAccountContract
   */
  public CreateAccountContract provideCreateAccountPresenter(EventBus eventBus,
      AuthService authService) {
    // createAccountRouter is set only by the constructor that takes a CreateAccountFragment.
    return new CreateAccountPresenter(createAccountRouter, authService);
  }

  /**
   * 名前作成インジェクト
   *
   * @param authService データ取得
   * @return CreateNameContract
   */
  public CreateNameContract provideCreateNamePresenter(AuthService authService) {
    return new CreateNamePresenter(createNameRouter, authService);
  }

  /**
   * メールアドレスログイン時インジェクト
   *
   * @param authService データ取得
   * @return EmailLoginContract
   */
  public EmailLoginContract provideEmailLoginPresenter(AuthService authService) {
    return new EmailLoginPresenter(emailLoginRouter, authService);
  }

  /**
   * パスワード忘れインジェクト
   *
   * @param authService データ取得
   * @return ForgotPasswordContract
   */
  public ForgotPasswordContract provideForgotPasswordPresenter(AuthService authService) {
    return new ForgotPasswordPresenter(forgotPasswordRouter, authService);
  }

  /**
   * マルチログインインジェクト
   *
   * @param eventBus イベント通知
   * @param authService データ取得
   * @param instagramAuth Instagram認証
   * @param accountRepository アカウント情報
   * @return SocialLoginContract
   */
  public SocialLoginContract provideSessionPresenter(
      EventBus eventBus,
      AuthService authService,
      InstagramAuth instagramAuth,
      AccountRepository accountRepository) {
    // This is the only presenter that receives InstagramAuth and AccountRepository along with its
    // view and the event bus.
    return new SocialLoginPresenter(navigator, eventBus, authService, instagramAuth, accountRepository);
  }

  /**
   * Twitterインジェクト
   *
   * @return TwitterLogin
   */
  public TwitterLogin provideLoginRepository() {
    // Each call returns a new TwitterLoginImpl. The module keeps no instance.
    return new TwitterLoginImpl();
  }

  /**
   * LoginModule
   *
   * @param view view
   */
  public LoginModule(LoginCodeView view) {
    this.loginRouter = view;
  }

  /**
   * LoginModule
   *
   * @param view view
   */
  public LoginModule(CreateNameView view) {
    this.createNameRouter = view;
  }

  /**
   * LoginModule
   *
   * @param view view
   */
  public LoginModule(CreateAccountFragment view) {
    this.createAccountRouter = view;
  }

  /**
   * LoginModule
   *
   * @param view view
   */
  public LoginModule(EmailLoginView view) {
    this.emailLoginRouter = view;
  }

  /**
   * LoginModule
   *
   * @param view view
   */
  public LoginModule(ForgotPasswordView view) {
    this.forgotPasswordRouter = view;
  }
}

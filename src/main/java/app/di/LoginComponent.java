package app.di;

import com.ralsavik.login.ui.AuthCodeFragment;
import com.ralsavik.login.ui.CreateAccountFragment;
import com.ralsavik.login.ui.CreateNameFragment;
import com.ralsavik.login.ui.EmailLoginFragment;
import com.ralsavik.login.ui.ForgotPasswordFragment;
import com.ralsavik.login.ui.LoginActivity;

/** 各描画クラスがDaggerから直に動的バインディングを得る手段を示す */
public interface LoginComponent {

  /**
   * ログイン画面
   *
   * @param loginFragment フラグメント
   */
  void injectLoginFragment(AuthCodeFragment loginFragment);

  /**
   * パスワード忘れ画面
   *
   * @param forgotPasswordFragment フラグメント
   */
  void injectForgotPasswordFragment(ForgotPasswordFragment forgotPasswordFragment);

  /**
   * 名前作成画面
   *
   * @param createNameFragment フラグメント
   */
  void injectCreateNameFragment(CreateNameFragment createNameFragment);

  /**
   * ログインアクティビティ
   *
   * @param loginActivity アクティビティ
   */
  void injectLoginActivity(LoginActivity loginActivity);

  /**
   * メールアドレスログイン画面
   *
   * @param emailLoginFragment フラグメント
   */
  void injectEmailLoginFragment(EmailLoginFragment emailLoginFragment);

  /**
   * アカウント作成画面
   *
   * @param createAccountFragment フラグメント
   */
  void injectCreateAccountFragment(CreateAccountFragment createAccountFragment);
}

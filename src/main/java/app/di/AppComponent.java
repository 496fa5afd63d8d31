package app.di;

import android.app.Application;
import android.content.Context;

import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.LanguageProvider;

import app.auth.instagram.InstagramAuth;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/** アプリコンポーネント */
public interface AppComponent {

  /**
   * HTTPクライアント
   *
   * @return OkHttpClient
   */
  OkHttpClient getHttpClient();

  /**
   * Instagram認証
   *
   * @return InstagramAuth
   */
  InstagramAuth getInstagramAuth();

  /**
   * アプリコンテキスト
   *
   * @return Context
   */
  Context getContext();

  /**
   * イベント通知
   *
   * @return EventBus
   */
  EventBus getEventBus();

  /**
   * 言語情報
   *
   * @return LanguageProvider
   */
  LanguageProvider getLanguageProvider();

  /**
   * Accept-Language情報
   *
   * @return AcceptLanguageProvider
   */
  AcceptLanguageProvider getAcceptLanguageProvider();

  /**
   * アカウント情報
   *
   * @return AccountRepository
   */
  AccountRepository getAccountRepository();

  /**
   * アプリケーション追加
   *
   * @param application Application
   */
  void injectApplication(Application application);
}

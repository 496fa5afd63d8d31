package app.di;

import android.content.Context;

import app.api.AuthService;
import app.api.AuthServiceImpl;

import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.LanguageProvider;

import okhttp3.OkHttpClient;

/**
 * Holds no state and takes no constructor arguments, which lets the login builder create one by
 * default.
 */
public class NetworkModule {
  /**
   * 通信セットアップ
   *
   * @param okHttpClient HTTPクライアント
   * @param context コンテキスト
   * @param userPrefs 言語情報
   * @param networkMonitor Accept-Language情報
   * @return AuthService
   */
  public AuthService provideRepository(
      OkHttpClient okHttpClient,
      final Context context,
      final LanguageProvider userPrefs,
      final AcceptLanguageProvider networkMonitor) {
    // Builds a new AuthServiceImpl on every call.
    return new AuthServiceImpl(okHttpClient, context, userPrefs, networkMonitor);
  }
}

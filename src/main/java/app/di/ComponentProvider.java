package app.di;

/**
 * コンポーネントプロバイダー
 */
public interface ComponentProvider {
  /**
   * アプリコンポーネント
   *
   * @return AppComponent
   */
  AppComponent getAppComponent();
}

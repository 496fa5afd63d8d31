/*
 * Exposes the application graph through its single accessor, getModule.
 */
package app.di.settings;

public interface AppComponent {
  AppComponentGraph getModule();
}

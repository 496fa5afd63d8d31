package app.settings.model;

import com.ralsavik.settingsmodule.presenter.SettingsPresenter.CheckSettingsField;

/**
 * Default values of the viewer settings check fields, used while a field has not been saved.
 */
public final class CheckSettingsDefaults {

    private CheckSettingsDefaults() {
    }

    public static boolean getDefault(CheckSettingsField field) {
        switch (field) {
            case PREF_POSTTWITTER:
                // AccountManager and SinglePreferencesMigrator read "POSTTWITTER" with true.
            case PREF_ITEM_ANIMATION:
                // On, as the live settings (SettingDefaults) show it; AccountManager stores off for one model only.
                return true;
            case PREF_SECRETWORDS:
            case PREF_DIMSCREEN:
            case PREF_TEXTTOSPEECH:
            case PREF_NEVER_REMEMBER_HISTORY:
            default:
                return false;
        }
    }
}

package app.core.settings.data;

import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter.CheckLiveSettingsField;

/**
 * Default values of the live settings check fields, used while a field has not been saved.
 */
public final class SettingDefaults {

    private SettingDefaults() {
    }

    public static boolean getDefaultValue(CheckLiveSettingsField field) {
        switch (field) {
            case PREF_ITEM_EFFECT:
                return true;
            case PREF_RECONNECT_MODE:
            case PREF_BACKGROUND_LIVE:
            case PREF_PASSWORD_PROTECT:
            case PREF_TEXT_TO_SPEECH:
            case PREF_FORCE_48KHZ:
            case PREF_UNADJUST_ANGLE:
            case PREF_STEREO:
            default:
                return false;
        }
    }
}

package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter.CheckLiveSettingsField;

/**
 * Actions of the live settings screen, implemented by {@link LiveSettingsPresenter}.
 */
public interface LiveSettingsActions {

    void loadAccount();

    void onRetry();

    void onHelp();

    void onSupport();

    void onAttribution();

    void onLiveStopped();

    void onSaveReady();

    void onLoading();

    void onSaveError();

    void onLiveError();

    void onEmpty();

    void setCheckLiveSetting(CheckLiveSettingsField field, boolean value);

    void setFontSize(String size);

    void setScreencastQuality(int value);

    void setMoiMessage(String message);

    void loadOptions();

    void showAccount();

    void showName();

    void checkInstallTime();

    void openGroupLive();

    int getScreencastQuality();

    String getFontSize();

    String getCategoryTitle();

    String getHashtags();

    String getMoiMessage();

    void onProtectPasswordChanged(String password);

    void resetPasswordProtect();

    void openLiveUrl();

    void registerCompletion();

    void cancel();

    void clearCategory();

    void enableTextToSpeech();

    void disableTextToSpeech();
}

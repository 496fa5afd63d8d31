package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter.CheckLiveSettingsField;

/**
 * Actions of the live settings screen, implemented by {@link LiveSettingsPresenter}.
 */
public interface LiveSettingsActions {

    void loadAccount();

    void showVersionSuffix();

    void openLicense();

    void openSupport();

    void onAttribution();

    void finishToDeleteAccount();

    void onSaveReady();

    void openCategories();

    void openReviewPage();

    void openNgUsers();

    void showNotice();

    void setCheckLiveSetting(CheckLiveSettingsField field, boolean value);

    void setFontSize(String size);

    void setScreencastQuality(int value);

    void setMoiMessage(String message);

    void loadOptions();

    void showAccount();

    void openAccountLivePage();

    void checkInstallTime();

    void openGroupLive();

    int getScreencastQuality();

    String getFontSize();

    String getCategoryTitle();

    String getHashtags();

    String getMoiMessage();

    void onProtectPasswordChanged(String password);

    void resetPasswordProtect();

    void showProtectPasswordDialog();

    void registerCompletion();

    void cancel();

    void clearCategory();

    void enableTextToSpeech();

    void disableTextToSpeech();
}

/*
 * Operations the settings screen asks of its presenter; SettingsPresenter implements them. They
 * group into account handling (refresh, fetch, remove, logout, list update), playback-mode and
 * font getters and setters, toggles, asynchronous loaders for points, times, social status and
 * secret words, purchase verification, and navigation requests the presenter turns into
 * SettingsView calls. disposeSubscriptions ends the outstanding asynchronous work.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.settingsmodule.utils.iab.IabProduct;

/**
 * Contract for the settings screen. Getters such as getFontSize, getLabels and getMobilePlaybackMode
 * return repository values directly. The load methods report their outcome only through
 * SettingsView callbacks.
 */
public interface SettingsContract {
    void disposeSubscriptions();

    void fetchAccountDetails(Account account);

    String getFontSize();

    String[] getLabels();

    int getMobilePlaybackMode();

    String getPlaybackModeLabel(int mode);

    int[] getPlaybackModeValues();

    int getWifiPlaybackMode();

    void loadSocialStatus();

    void loadSecretWordsState();

    void loadTimes();

    void loadPoints();

    void logout();

    void onAccountEmpty();

    void onVersionTapped();

    void openAttributionPage();

    void openGroupLivePage();

    void openNgUsers();

    void openPointsPage();

    void openSupportPage();

    void refreshAccount(Account account);

    void openLogin();

    void setFontSize(String fontSize);

    /**
     * The field type is SettingsPresenter's nested enum, so this contract and that class refer to
     * each other.
     */
    void setCheckSettingsField(SettingsPresenter.CheckSettingsField field, boolean checked);

    void removeAccount(Account account);

    void setWifiPlaybackMode(int mode);

    void setMobilePlaybackMode(int mode);

    void setTextToSpeechEnabled(boolean enabled);

    void openNotificationSettings();

    void openBroadcastScreen();

    void confirmClearSearchHistory();

    void showEnabledFields();

    void showReviewPrompt();

    void setSecretWords(boolean enabled);

    void updateAccountList();

    void setPostToTwitter(boolean enabled);

    void verifyPurchase(IabProduct product);

    boolean isLoggedIn();

    boolean isReviewDue();

    void openTerms();
}

/*
 * Contract for the live settings screen, mixing state updates (unchecking toggles, enabling the
 * password row, showing the version suffix, the account and the field list) with navigation.
 * openSupportPage and openWebPage take full URLs, openAccountLivePage takes a social id, and two
 * finish methods close the screen after clearing data or for account deletion.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

import java.util.List;

/**
 * View contract for the live settings screen. Its field list uses
 * LiveSettingsPresenter.CheckLiveSettingsField.
 */
public interface LiveSettingsView {
    void uncheckTextToSpeech();

    void showReviewRow();

    void showProtectPasswordDialog(String password);

    void onAccountLoadFailed();

    void setPasswordRowEnabled(boolean enabled);

    void setVersionSuffixVisible(boolean visible);

    void showProtectPassword(String password);

    void showLiveAccount(Account account);

    void openAccountScreen(Account account, UserAccount userAccount);

    void showNotice();

    void openNgUsers();

    void showLiveFields(List<LiveSettingsPresenter.CheckLiveSettingsField> fields);

    void openLicense();

    void finishAfterDataCleared();

    void openSupportPage(String url);

    void openAccountLivePage(String socialId);

    void uncheckPasswordProtect();

    void openCategories();

    void openReviewPage();

    void finishToDeleteAccount();

    void openViewerApp();

    void openWebPage(String url);
}

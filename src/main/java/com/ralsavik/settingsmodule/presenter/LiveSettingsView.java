package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

import java.util.List;

/**
 * View contract for the live settings screen. Its field list uses
 * LiveSettingsPresenter.CheckLiveSettingsField, and errors arrive without a cause through
 * showLiveError or showLiveSaveError.
 */
public interface LiveSettingsView {
    void hideLiveDialog();

    void hideLiveProgress();

    void openLiveUrl(String url);

    void reloadLiveSettings();

    void setLiveEnabled(boolean enabled);

    void setLiveRetryVisible(boolean visible);

    void showDescription(String description);

    void showLiveAccount(Account account);

    void showLiveAccountUpdate(Account account, UserAccount userAccount);

    void showLiveEmpty();

    void showLiveError();

    void showLiveFields(List<LiveSettingsPresenter.CheckLiveSettingsField> fields);

    void showLiveHelp();

    void showLiveLoaded();

    void showLiveMessage(String message);

    void showLiveName(String name);

    void showLiveOptions();

    void showLiveProgress();

    void showLiveSaveError();

    void showLiveStopped();

    void showSaveButton();

    void showTitle(String title);
}

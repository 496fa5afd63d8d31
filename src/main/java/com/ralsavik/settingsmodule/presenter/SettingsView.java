/*
 * Callbacks SettingsPresenter makes on the main thread. The presenter holds it weakly and mostly
 * skips calls once it is gone. Results of background loads arrive through show and set methods,
 * and navigation arrives as open and show calls with ready-built URLs. Account changes come as
 * showAccountChanged, followed by updateAccountViews, showAccounts or showAccount as needed.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.settingsmodule.utils.iab.IabProduct;

import app.core.settings.data.PointInfo;

import java.util.List;
import java.util.Map;

public interface SettingsView {
    /**
     * Called together with showLoadError when a secret-words update fails, so the switch returns
     * to its previous position.
     */
    void revertSecretWordsToggle();

    void setSecretWordsState(Boolean loaded);

    void showAccount(Account currentAccount);

    void showAccountChanged();

    void openNotificationSettings();

    void showAccountUpdated(Account someAccount, UserAccount user);

    void showAccounts(Map<Integer, Account> accounts);

    void showAttributionPage(String url);

    void showCheckedFields(List<SettingsPresenter.CheckSettingsField> fields);

    void openBroadcastScreen();

    void confirmClearSearchHistory();

    void showError(Throwable e);

    void showErrorMessage(String error);

    void showNgUsers();

    void showLoadError();

    void showReviewPrompt();

    void showLoggedOut();

    void showLoginPrompt();

    void showNoAccount();

    void showNotLoggedIn();

    void showPurchaseError();

    void showPurchaseResult(IabProduct result);

    void showPoints(PointInfo pointInfo);

    void showSocialName(String name);

    void showSupportPage(String url);

    void showTimes(List<Boolean> times);

    void showTimesError();

    void updateAccountViews();

    void setTextToSpeechEnabled(boolean enabled);

    void openPointsPage(String url);

    void showTerms();

    void setVersionSuffixVisible(boolean visible);

    void openWebPage(String url);
}

/*
 * Presents the settings screen. Preferences and remote settings go through SettingsApi, accounts
 * through AccountRepository, and results go to a SettingsView held weakly. Network calls run on
 * the io scheduler and are observed on the main thread, so every handler touching the view runs on
 * the UI thread. Each such subscription is added to one CompositeDisposable that
 * disposeSubscriptions ends. Navigation methods build URLs from hosts and account ids and pass
 * them to the view, while getters and setters for fonts, playback modes and check fields pass
 * straight through to the repository.
 */
package com.ralsavik.settingsmodule.presenter;

import android.content.SharedPreferences;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.SocialPostInfo;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.base.AppConfig;
import com.ralsavik.settingsmodule.ui.LiveSettingsVisibility;
import com.ralsavik.settingsmodule.utils.TtsManager;
import com.ralsavik.settingsmodule.utils.iab.IabProduct;

import app.network.api.AppInfo;
import app.network.api.CommonUtils;
import app.network.api.StringUtils;
import app.settings.store.SettingsApi;
import app.core.settings.data.PointInfo;

import logging.core.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingsPresenter implements SettingsContract {
    private final WeakReference<SettingsView> viewRef;
    private final SettingsApi settingsRepository;
    private final AccountRepository accountManager;
    private final SharedPreferences preferences;
    /**
     * Collects every asynchronous request this presenter starts, so disposeSubscriptions can
     * cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Counts version taps for this presenter instance. The shown code never resets it.
     */
    private int versionTapCount = 0;

    /**
     * Makes the given account current, then refreshes the account views. onAccountRefreshError
     * reaches this, so a failed detail fetch still switches to the account.
     */
    private void applyAccount(Account account) {
        this.accountManager.switchAccount(account);
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showAccountChanged();
            view.updateAccountViews();
        }
    }

    /**
     * A null filter returns the same map instance, not a copy. Otherwise a LinkedHashMap keeps the
     * input's iteration order and drops every entry whose user id equals the filter's. Example:
     * {1: user u1, 2: user u2} filtered by u2 gives {1: user u1}.
     */
    private Map<Integer, Account> excludeAccount(Map<Integer, Account> accounts, Account filter) {
        if (filter == null) {
            return accounts;
        }
        Map<Integer, Account> filtered = new LinkedHashMap();
        for (Map.Entry<Integer, Account> entry : accounts.entrySet()) {
            if (!((Account) entry.getValue()).getUserid().equals(filter.getUserid())) {
                filtered.put((Integer) entry.getKey(), (Account) entry.getValue());
            }
        }
        return filtered;
    }

    /**
     * Returns 0 when "APPINSTALL" was never stored. isReviewDue treats 0 as "not due".
     */
    private long getInstallTime() {
        return this.preferences.getLong("APPINSTALL", 0);
    }

    /**
     * Needs a current account; openPointsPage checks this before calling. The host comes from
     * AppInfo.host and the path from the user id, so user id 42 gives a path ending /42/points.
     */
    private String getPointsUrl() {
        Account account = this.accountManager.getCurrentAccount();
        String format = "https://%s/%s/points";
        Object[] args = new Object[2];
        args[0] = AppInfo.host;
        args[1] = account.getUserid();
        return String.format(format, args);
    }

    /**
     * Runs inside refreshAccount's map step, so syncAccount executes on the io thread. The synced
     * user, not the fetched one, reaches the view.
     */
    private UserAccount updateUserAccount(Account account, UserAccount user) throws Exception {
        return this.settingsRepository.syncAccount(account, user);
    }

    private void notifyAccountUpdated(Account account, UserAccount user) throws Exception {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showAccountUpdated(account, user);
        }
    }

    private void showError(Throwable throwable) throws Exception {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null && view != null) {
            view.showError(throwable);
        }
    }

    /**
     * Error path of setSecretWords only. The toggle is reverted before the error is shown, so the
     * switch no longer shows a value the server did not accept.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.revertSecretWordsToggle();
            view.showLoadError();
        }
    }

    private void onTimesLoaded(List<Boolean> times) throws Exception {
        SettingsView view = (SettingsView) this.viewRef.get();
        // The timetable is stored before the view check, so it is kept even when the screen is
        // gone.
        this.settingsRepository.setFlags(times);
        if (view != null) {
            Logger.debug("times: " + times.size());
            view.showTimes(times);
        }
    }

    private void onTimesError(Throwable throwable) throws Exception {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showTimesError();
        }
    }

    /**
     * The post info is stored before the view check.
     */
    private void onSocialStatusLoaded(Account account, SocialPostInfo postInfo) throws Exception {
        this.settingsRepository.storeAccountInfo(account, postInfo);
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view == null) {
            return;
        }
        // When StringUtils.isEmpty reports the post name empty, the account counts as not logged
        // in to posting.
        if (StringUtils.isEmpty(postInfo.getPostName())) {
            view.showNotLoggedIn();
        } else {
            view.showSocialName(postInfo.getPostName());
        }
    }

    /**
     * A failed lookup resets the stored account info, so a stale post name is not kept, and the
     * view falls back to the not-logged-in state.
     */
    private void onSocialStatusError(Account account, Throwable throwable) throws Exception {
        this.settingsRepository.resetAccount(account);
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showNotLoggedIn();
        }
    }

    private void onSecretWordsStateLoaded(Boolean loaded) throws Exception {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.setSecretWordsState(loaded);
        }
    }

    private void onPointsLoaded(PointInfo pointInfo) throws Exception {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showPoints(pointInfo);
        }
    }

    /**
     * A null response is ignored entirely. optString yields an empty string for a missing key.
     */
    private void onPurchaseResponse(IabProduct item, JSONObject json) throws Exception {
        if (json != null) {
            SettingsView view = (SettingsView) this.viewRef.get();
            if (view != null) {
                String message = json.optString("reason");
                String transactionId = json.optString("transactionid");
                // showErrorMessage is used only when the transaction id is empty and a reason is
                // present. For example {"reason":"x"} shows "x", while any response with a
                // transaction id, or with neither key, gets showPurchaseError.
                if (!StringUtils.isEmpty(transactionId) || StringUtils.isEmpty(message)) {
                    view.showPurchaseError();
                } else {
                    view.showErrorMessage(message);
                }
                // Reported after either message, whichever branch ran.
                view.showPurchaseResult(item);
            }
        }
    }

    /**
     * Success path of fetchAccountDetails. The account passed in is saved, and the fetched user is
     * not stored here.
     */
    private void onAccountRefreshed(Account account, UserAccount userAccount) throws Exception {
        this.accountManager.saveAccount(account);
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showAccountChanged();
        }
    }

    private void onAccountRefreshError(Account account, Throwable throwable) throws Exception {
        applyAccount(account);
    }

    /**
     * Only the view is held weakly. The repository, account manager and preferences are held for
     * the presenter's whole life.
     */
    public SettingsPresenter(SettingsView view, SettingsApi repository, AccountRepository accountManager, TtsManager textPlayer, SharedPreferences preferences) {
        this.settingsRepository = repository;
        this.accountManager = accountManager;
        this.preferences = preferences;
        this.viewRef = new WeakReference(view);
    }

    @Override
    public void openLogin() {
        ((SettingsView) this.viewRef.get()).showLoginPrompt();
    }

    @Override
    public int getWifiPlaybackMode() {
        return this.settingsRepository.getWifiHlsMode();
    }

    @Override
    public void openBroadcastScreen() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.openBroadcastScreen();
        }
    }

    /**
     * Errors from this request go to onLoadError, which also reverts the secret-words toggle in the view.
     * A success has no effect here.
     */
    @Override
    public void setSecretWords(boolean enabled) {
        this.disposables.add(this.settingsRepository.updateSecretWordsSetting(enabled, this.accountManager.getCurrentAccount()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {}, throwable -> onLoadError(throwable)));
    }

    @Override
    public void refreshAccount(Account account) {
        // Fetch and sync both run on the io scheduler. showAccountUpdated receives the result of
        // syncAccount, and any failure in either step goes to showError.
        this.disposables.add(this.settingsRepository.fetchUserAccount(account).map(user -> updateUserAccount(account, user)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(user -> notifyAccountUpdated(account, user), throwable -> showError(throwable)));
    }

    @Override
    public void setPostToTwitter(boolean postToTwitter) {
        // Without a current account nothing is sent.
        Account account = this.accountManager.getCurrentAccount();
        if (account != null) {
            // Both the result and any error are dropped, so the view gets no confirmation either
            // way.
            this.disposables.add(this.settingsRepository.setNotificationEnabled(postToTwitter, account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {}, throwable -> {}));
        }
    }

    @Override
    public void openPointsPage() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            // A signed-out user gets the login prompt instead of a page.
            if (this.accountManager.getCurrentAccount() != null) {
                view.openPointsPage(getPointsUrl());
            } else {
                view.showLoginPrompt();
            }
        }
    }

    @Override
    public void setTextToSpeechEnabled(boolean enabled) {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.setTextToSpeechEnabled(enabled);
        }
    }

    @Override
    public void setCheckSettingsField(CheckSettingsField field, boolean isChecked) {
        this.settingsRepository.setCheckSettingsField(field, isChecked);
    }

    @Override
    public String getFontSize() {
        return this.settingsRepository.getFontSize();
    }

    @Override
    public void setFontSize(String fontSize) {
        this.settingsRepository.setFontSize(fontSize);
    }

    @Override
    public void logout() {
        // Every stored account is cleared, not only the current one. The three view calls then
        // reset the account list, the social state and the logged-in state.
        this.accountManager.clearAccounts();
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showAccountChanged();
            view.showNotLoggedIn();
            view.showLoggedOut();
        }
    }

    @Override
    public void fetchAccountDetails(Account account) {
        // On failure the account is still switched to through applyAccount, whereas success only
        // saves it.
        this.disposables.add(this.settingsRepository.fetchUserAccount(account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(user -> onAccountRefreshed(account, user), throwable -> onAccountRefreshError(account, throwable)));
    }

    @Override
    public int[] getPlaybackModeValues() {
        return this.settingsRepository.getHlsModeIndices();
    }

    @Override
    public String[] getLabels() {
        return this.settingsRepository.getLabels();
    }

    /**
     * The value is passed to the repository's setWifiHlsMode.
     */
    @Override
    public void setWifiPlaybackMode(int mode) {
        this.settingsRepository.setWifiHlsMode(mode);
    }

    @Override
    public void removeAccount(Account account) {
        // The account list's Delete: the account leaves the list.
        this.accountManager.removeAccount(account);
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showAccountChanged();
        }
    }

    @Override
    public void updateAccountList() {
        Map<Integer, Account> accounts = this.accountManager.getAccounts();
        Account currentAccount = this.accountManager.getCurrentAccount();
        // The current account is removed from the list, so it is shown once through showAccount
        // and not repeated among the others.
        Map<Integer, Account> others = excludeAccount(accounts, currentAccount);
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showAccounts(others);
            if (currentAccount != null) {
                view.showAccount(currentAccount);
            } else {
                view.showNoAccount();
            }
        }
    }

    @Override
    public void loadPoints() {
        Account account = this.accountManager.getCurrentAccount();
        if (account != null) {
            // Failures are only logged. The view is not told, and the previous points stay on
            // screen.
            this.disposables.add(this.settingsRepository.fetchPoints(account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(pointInfo -> onPointsLoaded(pointInfo), throwable -> Logger.error(throwable, "Error: ")));
        }
    }

    @Override
    public void loadTimes() {
        Account account = this.accountManager.getCurrentAccount();
        // Signed out, the stored flags are shown at once, without a request. The method returns
        // here whether or not the view exists.
        if (account == null) {
            List<Boolean> flagList = this.settingsRepository.getFlags();
            SettingsView view = (SettingsView) this.viewRef.get();
            if (view != null) {
                Logger.debug("times: " + flagList.size());
                view.showTimes(flagList);
                return;
            }
            return;
        }
        // Signed in, the timetable is fetched for the current account. onTimesLoaded both stores
        // it and shows it.
        this.disposables.add(this.settingsRepository.fetchPushTimetable(account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(times -> onTimesLoaded(times), throwable -> onTimesError(throwable)));
    }

    @Override
    public String getPlaybackModeLabel(int mode) {
        return this.settingsRepository.getLabel(mode);
    }

    @Override
    public void showReviewPrompt() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showReviewPrompt();
        }
    }

    /**
     * The mode is passed to the repository's setMobileHlsMode.
     */
    @Override
    public void setMobilePlaybackMode(int mode) {
        this.settingsRepository.setMobileHlsMode(mode);
    }

    /**
     * A review is due once the time since the stored install time exceeds
     * CommonUtils.weekInSeconds * 1000 milliseconds. A missing install time (0) is never due.
     */
    @Override
    public boolean isReviewDue() {
        long installTime = getInstallTime();
        if (installTime == 0) {
            return false;
        }
        return new Date().getTime() - installTime > ((long) (CommonUtils.weekInSeconds * 1000));
    }

    @Override
    public void openTerms() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showTerms();
        }
    }

    @Override
    public void openNgUsers() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showNgUsers();
        }
    }

    @Override
    public void openSupportPage() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            // Support and attribution pages use AppConfig.host, while getPointsUrl uses
            // AppInfo.host.
            view.showSupportPage("https://" + AppConfig.host + "/indexsupport.php");
        }
    }

    /**
     * The first two taps hide the version suffix, and the third and later taps show it.
     * LiveSettingsVisibility is set visible on every click, but only while the view exists.
     */
    @Override
    public void onVersionTapped() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            boolean visible;
            // The count rises on every tap while the view exists: taps 1 and 2 give false, and tap
            // 3 and later give true.
            int count = this.versionTapCount + 1;
            this.versionTapCount = count;
            if (count >= 3) {
                visible = true;
            } else {
                visible = false;
            }
            view.setVersionSuffixVisible(visible);
            LiveSettingsVisibility.INSTANCE.setVisible(true);
        }
    }

    @Override
    public void openAttributionPage() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.showAttributionPage("https://" + AppConfig.host + "/indexattribution.php");
        }
    }

    @Override
    public void openGroupLivePage() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            Account account = this.accountManager.getCurrentAccount();
            if (account != null) {
                // Nothing happens without a current account. The path uses the account's social
                // id, not its user id.
                view.openWebPage("https://" + AppConfig.host + String.format("/%s/accountgrouplive", new Object[]{account.getSocialid()}));
            }
        }
    }

    @Override
    public void openNotificationSettings() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.openNotificationSettings();
        }
    }

    @Override
    public int getMobilePlaybackMode() {
        return this.settingsRepository.getMobileHlsMode();
    }

    @Override
    public void confirmClearSearchHistory() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            view.confirmClearSearchHistory();
        }
    }

    @Override
    public void loadSecretWordsState() {
        Account account = this.accountManager.getCurrentAccount();
        if (account != null) {
            // Errors are only printed, so the toggle keeps whatever state it had.
            this.disposables.add(this.settingsRepository.fetchSecretWordsSetting(account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loaded -> onSecretWordsStateLoaded(loaded), Throwable::printStackTrace));
        }
    }

    @Override
    public void onAccountEmpty() {
        // Only reports the logged-out state when there really is no current account.
        if (this.accountManager.getCurrentAccount() == null) {
            ((SettingsView) this.viewRef.get()).showLoggedOut();
        }
    }

    @Override
    public void loadSocialStatus() {
        Account account = this.accountManager.getCurrentAccount();
        if (account != null) {
            // Both outcomes use the account captured here, so a later account switch does not
            // redirect storeAccountInfo or resetAccount.
            this.disposables.add(this.settingsRepository.fetchAccountInfo(account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(postInfo -> onSocialStatusLoaded(account, postInfo), throwable -> onSocialStatusError(account, throwable)));
        } else {
            SettingsView view = (SettingsView) this.viewRef.get();
            if (view != null) {
                // Signed out, the not-logged-in state is shown at once, without a request.
                view.showNotLoggedIn();
            }
        }
    }

    @Override
    public void verifyPurchase(IabProduct item) {
        Account account = this.accountManager.getCurrentAccount();
        if (account != null) {
            // Errors are dropped, and without a current account no verification is attempted.
            this.disposables.add(this.settingsRepository.fetchPurchaseJson(item, account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(json -> onPurchaseResponse(item, json), throwable -> {}));
        }
    }

    @Override
    public void disposeSubscriptions() {
        // dispose, unlike clear, leaves the composite permanently disposed, so any request started
        // afterwards is disposed as soon as it is added. Call this only when the screen is
        // finished.
        if (!this.disposables.isDisposed()) {
            this.disposables.dispose();
        }
    }

    @Override
    public boolean isLoggedIn() {
        return this.accountManager.getCurrentAccount() != null;
    }

    @Override
    public void showEnabledFields() {
        SettingsView view = (SettingsView) this.viewRef.get();
        if (view != null) {
            List<CheckSettingsField> checkedFields = new ArrayList();
            // Only fields whose stored value is true are passed on, in the iteration order of the
            // repository's map.
            for (Map.Entry<CheckSettingsField, Boolean> option : this.settingsRepository.getCheckSettings().entrySet()) {
                if (((Boolean) option.getValue()).booleanValue()) {
                    checkedFields.add((CheckSettingsField) option.getKey());
                }
            }
            view.showCheckedFields(checkedFields);
            Account account = this.accountManager.getCurrentAccount();
            if (account != null) {
                // The social name comes from the stored account, with no network request.
                view.showSocialName(account.getSocialpostname());
            }
        }
    }

    /**
     * Toggle settings, each carrying a fixed string exposed through getValue.
     */
    public enum CheckSettingsField {
        PREF_SECRETWORDS("SECRETWORDS"),
        PREF_DIMSCREEN("DIMSCREEN"),
        PREF_ITEM_ANIMATION("ItemAnimation"),
        PREF_POSTTWITTER("POSTTWITTER"),
        PREF_TEXTTOSPEECH("TEXTTOSPEECH"),
        PREF_NEVER_REMEMBER_HISTORY("search_no_remember");

        private final String value;

        CheckSettingsField(String value) {
            this.value = value;
        }

        /**
         * values() makes a new array on each call, and Arrays.asList wraps it in a fixed-size
         * list, so callers cannot add or remove entries.
         */
        public static List<CheckSettingsField> toList() {
            return Arrays.asList(values());
        }

        public String getValue() {
            return value;
        }
    }
}

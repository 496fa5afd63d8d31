/*
 * Presenter for the live-settings screen. It reads and writes local settings through
 * SettingsStore, loads remote account data through SettingsApi, and pushes results to a weakly
 * held view. Many actions just forward to the view. Those that change state write to the store
 * first and then adjust the view, most visibly for password protection, where the stored password
 * decides whether the password row is enabled. The account load runs on the io scheduler and
 * reports on the main thread, and text-to-speech goes through the shared TtsManager.
 * registerCompletion makes this object the CompletionNotifier's callback.
 */
package com.ralsavik.settingsmodule.presenter;

import androidx.annotation.NonNull;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.base.AppConfig;
import com.ralsavik.settingsmodule.utils.CompletionNotifier;
import com.ralsavik.settingsmodule.utils.TtsManager;

import app.network.api.StringUtils;
import app.settings.store.SettingsApi;
import app.settings.store.SettingsStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* Presenter for {@link LiveSettingsView}
* */
public class LiveSettingsPresenter implements LiveSettingsActions, CompletionNotifier.Completion {

	/**
	* Settings local data
	* */
	@NonNull
	private final SettingsStore settings;

	/**
	* {@link LiveSettingsView} that's need to update state
	* */
	@NonNull
	private final WeakReference<LiveSettingsView> view;

	/**
	* Additional utilities
	* */
	@NonNull
	private final CompletionNotifier utils;

	/**
	* Account data
	* */
	@NonNull
	private final AccountRepository accountManager;

	/**
	* Settings remote data
	* */
	@NonNull
	private final SettingsApi accountRepository;

	/**
	 * The view is wrapped in a WeakReference here. Every method that uses it reads it once and
	 * skips the view work when it has been cleared, while store and account work still runs.
	 */
	public LiveSettingsPresenter(@NonNull final LiveSettingsView view, @NonNull final SettingsStore settings, @NonNull final CompletionNotifier utils, @NonNull final AccountRepository account, @NonNull final SettingsApi accountRepository) {
		this.settings = settings;
		this.utils = utils;
		this.accountManager = account;
		this.accountRepository = accountRepository;
		this.view = new WeakReference<>(view);
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void loadAccount() {
		// The account is read once, before the request. onAccountLoaded reads the current account
		// again when the result arrives, so a change made in between reaches the view rather than
		// this value.
		Account account = accountManager.getCurrentAccount();
		// fetchUserAccount and the sync in linkAccount run on the io scheduler, and both callbacks
		// run on the main thread. An exception from either step ends in onAccountError.
		accountRepository.fetchUserAccount(account)
				.map((userAccount) -> linkAccount(account, userAccount))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onAccountLoaded, this::onAccountError);
	}

	private void onAccountLoaded(final UserAccount userAccount) throws Exception {
		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.openAccountScreen(accountManager.getCurrentAccount(), userAccount);
		}
	}

	private void onAccountError(Throwable t) throws Exception {
		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.onAccountLoadFailed();
		}
	}

	/**
	 * Passes the fetched user account through settings.syncAccount; the object this returns is
	 * what onAccountLoaded receives.
	 */
	private UserAccount linkAccount(Account account, UserAccount userAccount) throws Exception {
		return settings.syncAccount(account, userAccount);
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void showVersionSuffix() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.setVersionSuffixVisible(true);
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void openLicense() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.openLicense();
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void openSupport() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.openSupportPage("https://" + AppConfig.host + "/indexsupport.php");
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void onAttribution() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.openWebPage("https://" + AppConfig.host + "/indexattribution.php");
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void finishToDeleteAccount() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.finishToDeleteAccount();
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void onSaveReady() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			// Only the view's switch changes here; the stored text-to-speech setting is not
			// written.
			view.uncheckTextToSpeech();
			view.openViewerApp();
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void openCategories() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.openCategories();
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void openReviewPage() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.openReviewPage();
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void onLoaded() {
		// Accounts are cleared first, so the screen finishes only once no current account remains.
		accountManager.clearAccounts();

		LiveSettingsView view = this.view.get();
		if (view != null && accountManager.getCurrentAccount() == null) {
			view.finishAfterDataCleared();
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void openNgUsers() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.openNgUsers();
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void showNotice() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.showNotice();
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void setCheckLiveSetting(@NonNull final CheckLiveSettingsField field, final boolean value) {
		// The value is saved before any view work, so it persists even when the view is gone.
		settings.setCheckLiveSetting(field, value);
		LiveSettingsView view = this.view.get();
		// Only the password-protect field touches the view, and it is matched by its string value.
		// For example, value true with no stored password disables the row and opens the dialog,
		// while value true with a stored password enables the row.
		if (view != null && CheckLiveSettingsField.PREF_PASSWORD_PROTECT.getValue().equals(field.getValue())) {
			String password = settings.getProtectPassword();
			view.setPasswordRowEnabled(value && !StringUtils.isEmpty(password));
			// Turning protection on with no stored password opens the password dialog so one can be
			// entered.
			if (value && StringUtils.isEmpty(password)) {
				view.showProtectPasswordDialog(password);
			}
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void setFontSize(@NonNull final String size) {
		// Integer.parseInt accepts only a decimal integer string; for example, "16" is stored as
		// 16. Anything else throws NumberFormatException to the caller.
		settings.setFontSize(Integer.parseInt(size));
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void setScreencastQuality(final int value) {
		settings.setScreencastQuality(value);
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void setMoiMessage(@NonNull final String message) {
		settings.setMoiMessage(message);
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void loadOptions() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			// Only fields whose stored value is true are passed to the view, in the map's
			// iteration order. Fields set to false are simply left out of the list.
			Set<Map.Entry<CheckLiveSettingsField, Boolean>> entries = settings.getCheckLiveSettings().entrySet();
			List<CheckLiveSettingsField> fields = new ArrayList<>();
			for (Map.Entry<CheckLiveSettingsField, Boolean> entry : entries) {
				if (entry.getValue()) {
					fields.add(entry.getKey());
				}
			}

			view.showLiveFields(fields);

			String password = getPassword();
			view.showProtectPassword(password);
			// The row is enabled only when protection is on and a non-empty password is stored.
			// For example, protection on with an empty password leaves the row disabled.
			view.setPasswordRowEnabled(settings.isPasswordProtected() && !StringUtils.isEmpty(password));
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void showAccount() {

		LiveSettingsView view = this.view.get();
		Account account = accountManager.getCurrentAccount();
		// Nothing is shown when getCurrentAccount returns null.
		if (view != null && account != null) {
			view.showLiveAccount(account);
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void openAccountLivePage() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			Account account = accountManager.getCurrentAccount();
			if (account != null) {
				view.openAccountLivePage(account.getSocialid());
			}
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void checkInstallTime() {
		final Date now = new Date();
		// An install time of 0 is treated as unknown, and in that case the review row is never
		// shown.
		final long installTime = settings.getAppInstallTime();
		if (installTime != 0) {
			final long mSec = now.getTime() - installTime;
			// The threshold is 1000·60·60·24·7 = 604,800,000 ms, which is seven days. For example,
			// an install eight days ago gives 691,200,000 ms and shows the review row; an install
			// six days ago does not.
			if (mSec > 1000L * 60 * 60 * 24 * 7) {
				LiveSettingsView view = this.view.get();
				if (view != null) {
					view.showReviewRow();
				}
			}
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void openGroupLive() {

		LiveSettingsView view = this.view.get();
		Account account = accountManager.getCurrentAccount();

		if (view != null && account != null) {
			// The page address is built from AppConfig.host and the account's social id; nothing
			// opens without a current account.
			view.openWebPage("https://" + AppConfig.host + "/" + account.getSocialid() + "/accountgrouplive");
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public int getScreencastQuality() {
		return settings.getScreencastQuality();
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public String getFontSize() {
		// The stored int is returned as a string, the same form that setFontSize parses.
		return String.valueOf(settings.getFontSize());
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public String getCategoryTitle() {
		return settings.getCategoryTitle();
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public String getHashtags() {
		return settings.getHashtags();
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public String getMoiMessage() {
		return settings.getMoiMessage();
	}

	/**
	 * This method is not part of the interface; loadOptions uses it to read the stored password.
	 */
	public String getPassword() {
		return settings.getProtectPassword();
	}

	@Override
	public void onProtectPasswordChanged(@NonNull final String password) {
		// The password is saved first, even when empty, before protection and the view are
		// adjusted.
		settings.setProtectPassword(password);

		boolean isEmpty = StringUtils.isEmpty(password);
		if (isEmpty) {
			// Clearing the password also switches protection off; with value false this only
			// disables the password row.
			setCheckLiveSetting(CheckLiveSettingsField.PREF_PASSWORD_PROTECT, false);
		}

		LiveSettingsView view = this.view.get();
		if (view != null) {
			if (isEmpty) {
				view.uncheckPasswordProtect();
			}

			// A non-empty password enables the row regardless of the protection flag. An empty one
			// disables the row and, as above, also unchecks the switch.
			view.setPasswordRowEnabled(!isEmpty);
			view.showProtectPassword(password);
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void resetPasswordProtect() {
		// Acts only when no password is stored: protection is turned off in the store, and the
		// view's switch and row are reset. With a stored password, nothing changes.
		boolean isEmpty = StringUtils.isEmpty(settings.getProtectPassword());
		if (isEmpty) {
			setCheckLiveSetting(CheckLiveSettingsField.PREF_PASSWORD_PROTECT, false);
		}

		LiveSettingsView view = this.view.get();
		if (view != null && isEmpty) {
			view.uncheckPasswordProtect();
			view.setPasswordRowEnabled(false);
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void showProtectPasswordDialog() {

		LiveSettingsView view = this.view.get();
		if (view != null) {
			view.showProtectPasswordDialog(settings.getProtectPassword());
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void registerCompletion() {
		// Makes this presenter the notifier's Completion callback; cancel forwards to the same
		// notifier.
		utils.setCompletion(this);
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void cancel() {
		utils.cancel();
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void clearCategory() {
		settings.clearCategory();
	}

	/**
	 * Starts the shared text-to-speech engine; when it can't start, the setting is turned off again
	 * and the view unchecks it.
	 */
	@Override
	public void enableTextToSpeech() {
		// The continuation runs on the UI thread executor, so the view calls inside it happen on
		// the main thread. A successful start does nothing further.
		TtsManager.getInstance().init().continueWith(task -> {
			if (task.isFaulted() || task.isCancelled()) {
				// Writing false through setCheckLiveSetting stores it, but for this field it makes
				// no view change, so the switch is unchecked separately below.
				setCheckLiveSetting(CheckLiveSettingsField.PREF_TEXT_TO_SPEECH, false);
				LiveSettingsView view = this.view.get();
				if (view != null) {
					view.uncheckTextToSpeech();
				}
			}
			return null;
		}, bolts.Task.UI_THREAD_EXECUTOR);
	}

	@Override
	public void disableTextToSpeech() {
		// Shuts down the same shared instance that enableTextToSpeech starts.
		TtsManager.getInstance().shutdown();
	}

	/**
	* Live settings fields that's as a string constant
	* */
	public enum CheckLiveSettingsField {
		/**
		 * Each constant carries the string that getValue returns. setCheckLiveSetting compares
		 * fields by this string, so the values must stay distinct.
		 */
		PREF_RECONNECT_MODE("ERRORRESTART"),
		PREF_BACKGROUND_LIVE("BACKGROUNDLIVE"),
		PREF_PASSWORD_PROTECT("ISPROTECTED"),
		PREF_TEXT_TO_SPEECH("TEXTTOSPEECH"),
		PREF_ITEM_EFFECT("ItemAnimation"),
		PREF_FORCE_48KHZ("Force48Khz"),
		PREF_UNADJUST_ANGLE("UnadjustAngle"),
		PREF_STEREO("pref_stereo_live");

		private final String value;

		CheckLiveSettingsField(final String value) {
			this.value = value;
		}

		/**
		* @return all fields as a list
		* */
		public static List<CheckLiveSettingsField> toList() {
			// Arrays.asList over a fresh values() array gives a fixed-size list in declaration
			// order; add or remove throws UnsupportedOperationException.
			return Arrays.asList(CheckLiveSettingsField.values());
		}

		/**
		* @return string constant
		* */
		public String getValue() {
			return value;
		}
	}
}

/*
 * Presenter for the change-password dialog. changePassword first checks the three entered strings
 * locally, reporting each failed check to the weakly held view, and sends the change request
 * through SettingsApi only when all checks pass. The request runs on the io scheduler and its
 * result arrives on the main thread. There, an error response, an unknown host or any other
 * failure is shown on the view.
 */
package com.ralsavik.settingsmodule.presenter;

import androidx.annotation.NonNull;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiResponse;

import app.network.api.StringUtils;
import app.settings.store.SettingsApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public class SettingsPasswordPresenter implements PasswordActions {

	/**
	* View that shows the results, held weakly
	* */
	@NonNull
	private final WeakReference<PasswordView> view;

	/**
	* Remote settings data
	* */
	@NonNull
	private final SettingsApi settings;

	public SettingsPasswordPresenter(@NonNull final PasswordView view, @NonNull final SettingsApi settings) {
		this.settings = settings;
		this.view = new WeakReference<>(view);
	}

	/**
	 * Runs every check rather than stopping at the first, so several messages can show at once.
	 * For example, an empty new password with a typed retype reports both NEW_PASSWORD_EMPTY and
	 * RETYPE_PASSWORD_NOT_MATCH. Returns false, and nothing is sent, when the view has been
	 * cleared.
	 */
	private boolean validatePasswords(@NonNull final String current, @NonNull final String password, @NonNull final String retype) {
		PasswordView dialog = view.get();
		if (dialog == null) {
			return false;
		} else {
			boolean hasError = false;
			if (StringUtils.isEmpty(current)) {
				dialog.showPreValidation(PasswordPreValidation.CURRENT_PASSWORD_EMPTY);

				hasError = true;
			}

			if (StringUtils.isEmpty(password)) {
				dialog.showPreValidation(PasswordPreValidation.NEW_PASSWORD_EMPTY);

				hasError = true;
			}

			if (StringUtils.isEmpty(retype)) {
				dialog.showPreValidation(PasswordPreValidation.RETYPE_PASSWORD_EMPTY);

				hasError = true;
			}

			if (!password.equals(retype)) {
				dialog.showPreValidation(PasswordPreValidation.RETYPE_PASSWORD_NOT_MATCH);
				hasError = true;
			}

			return !hasError;
		}
	}

	private void notifySuccess(Object input) {
		PasswordView view = this.view.get();
		if (view != null && input != null) {
			view.showViewData(input);
		}
	}

	private ObservableSource<ApiResponse> createChangeRequest(Account account, String current, String password, Object input) throws Exception {
		// subscribeOn puts the network call on the io scheduler, and observeOn delivers to
		// handleResult and handleError on the main thread.
		return settings.changePassword(account, current, password).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	private void handleResult(ApiResponse response) throws Exception {
		PasswordView view = this.view.get();
		if (view == null) {
			return;
		}
		// An error carried in the response goes to showData; only a response without an error
		// counts as complete.
		if (response.hasError()) {
			view.showData(response.getError());
		} else {
			view.showComplete();
		}
	}

	private Object getInput() {
		PasswordView view = this.view.get();
		if (view != null) {
			return view.currentView();
		}

		return null;
	}

	private void handleError(Throwable t) {
		PasswordView view = this.view.get();
		if (view != null) {
			// An unknown host gets the network-error message; every other throwable is passed to
			// the view as it is.
			if (t instanceof UnknownHostException) {
				view.showNetworkError();
			} else {
				view.showThrowable(t);
			}
		}
	}

	/**
	* {@inheritDoc}
	* */
	@Override
	public void changePassword(@NonNull final Account account, @NonNull final String current, @NonNull final String password, @NonNull final String retype) {
		if (validatePasswords(current, password, retype)) {

			final SettingsPasswordPresenter presenter = this;

			// getInput is read once, at subscription. When the request stream ends, by completion
			// or by error, the disposer passes that object to notifySuccess, which shows it only
			// if both the object and the view are still present.
			Observable.using(presenter::getInput,
					(Object input) -> createChangeRequest(account, current, password, input),
					(Object input) -> presenter.notifySuccess(input))
					.subscribe(presenter::handleResult, presenter::handleError);
		}
	}

	public enum PasswordPreValidation {
		CURRENT_PASSWORD_EMPTY,
		NEW_PASSWORD_EMPTY,
		RETYPE_PASSWORD_EMPTY,
		RETYPE_PASSWORD_NOT_MATCH
	}
}

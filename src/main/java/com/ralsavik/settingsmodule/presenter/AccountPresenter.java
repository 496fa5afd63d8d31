/*
 * Sends account and email updates to SettingsApi and reports each outcome to an AccountView that
 * is held only weakly. Requests run on the RxJava io scheduler and deliver on the Android main
 * thread, so every view callback happens on the UI thread. For saveEmail, a progress object is
 * taken from the view at the start and handed back when the stream ends. A response that completes
 * but carries an API error goes to showData. A stream failure goes to handleError instead.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.ApiResponse;
import com.ralsavik.domainmodule.model.UserAccount;

import app.settings.store.SettingsApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public class AccountPresenter implements AccountActions {
    private final SettingsApi apiService;
    /**
     * ビューを弱参照で保持します.
     */
    private final WeakReference<AccountView> viewRef;

    /**
     * Only a weak reference to the view is stored, so every callback re-reads it and does nothing
     * once the view has been collected.
     */
    public AccountPresenter(AccountView view, SettingsApi apiService) {
        this.apiService = apiService;
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * リクエスト中に保持するオブジェクトをビューから取得します.
     *
     * @return ビューから取得したオブジェクト
     */
    private Object currentView() {
        // Observable.using calls this at subscription. When the view is gone it returns null,
        // which notifyViewData later treats as nothing to dismiss.
        AccountView view = viewRef.get();
        if (view != null) {
            return view.showRequestProgress();
        }
        return null;
    }

    /**
     * リクエスト終了時に、取得しておいたオブジェクトをビューへ渡します.
     *
     * @param responseData ビューから取得したオブジェクト
     */
    private void notifyViewData(Object responseData) {
        final AccountView view = viewRef.get();
        // Both checks are needed: the view may have been collected while the request ran, and a
        // null object means no progress was ever started.
        if (view != null && responseData != null) {
            view.dismissRequestProgress(responseData);
        }
    }

    private ObservableSource<ApiResponse> requestEmailUpdate(Account account, final String email, Object data) throws Exception {
        return apiService.updateEmail(account, email)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void handleEmailUpdateResult(final ApiResponse response) throws Exception {
        // A response can complete normally and still carry an error. That case is shown as API
        // data and does not reach handleError.
        if (response.hasError()) {
            showApiError(response.getError());
        } else {
            AccountView view = viewRef.get();
            if (view != null) {
                view.showComplete();
            }
        }
    }

    private void notifyAccountMessage(final String accessKey) throws Exception {
        AccountView view = viewRef.get();
        if (view != null) {
            view.showAccountMessage(accessKey);
        }
    }

    /**
     * ビューへ表示するエラーを送信します (リクエストエラー).
     *
     * @param error リクエストエラー
     */
    private void showApiError(final ApiError error) {
        AccountView view = viewRef.get();
        if (view != null) {
            view.showData(error);
        }
    }

    /**
     * ビューへ表示するエラーを送信します.
     *
     * @param throwable 例外
     */
    private void handleError(final Throwable throwable) {
        // UnknownHostException, raised when the host name cannot be resolved, becomes a network
        // error. Any other throwable is passed to the view as it is.
        AccountView view = viewRef.get();
        if (view != null) {
            if (throwable instanceof UnknownHostException) { // 接続できない
                view.showNetworkError();
            } else {
                view.showThrowable(throwable);
            }
        }
    }

    /**
     * アカウント情報を送信し、返された文字列をビューへ表示します.
     *
     * @param user User
     */
    @Override
    public void updateAccount(Account account, UserAccount user) {
        // Unlike saveEmail, no progress object is taken here. The emitted string goes straight to
        // showAccountMessage, and failures go to handleError.
        apiService.fetchEmailForRegistration(account, user)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyAccountMessage, this::handleError);
    }

    /**
     * アカウント設定を送信します.
     *
     */
    @Override
    public void saveEmail(Account account, String email) {
        // currentView runs when this is subscribed, on the caller's thread, before the request is
        // issued. notifyViewData runs when the stream completes, fails or is disposed, returning
        // the same object to dismissRequestProgress.
        Observable.using(this::currentView, viewData -> requestEmailUpdate(account, email, viewData),
                this::notifyViewData)
                .subscribe(this::handleEmailUpdateResult, this::handleError);
    }
}

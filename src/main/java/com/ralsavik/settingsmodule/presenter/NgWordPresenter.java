/*
 * Loads and saves the NG word and user setting, with its level, through SettingsApi for the
 * account that AccountRepository reports as current. Both public calls return silently when there
 * is no current account. Each request is wrapped in Observable.using, so the view's currentView
 * object is taken at subscription and returned through showViewData when the stream ends. The
 * request itself runs on the io scheduler, and results arrive on the main thread. A loaded setting
 * is parsed from the response JSON before it is shown.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiResponse;
import com.ralsavik.domainmodule.utils.AccountRepository;

import app.settings.store.SettingsApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWordPresenter implements NgWordActions {
    private final SettingsApi apiService;
    private final AccountRepository sessionManager;
    /**
     * ビューを弱参照で保持します.
     */
    private final WeakReference<NgWordView> viewRef;

    public NgWordPresenter(NgWordView view, SettingsApi apiService, AccountRepository sessionManager) {
        this.apiService = apiService;
        this.sessionManager = sessionManager;
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * リクエスト中に保持するオブジェクトをビューから取得します.
     *
     * @return ビューから取得したオブジェクト
     */
    private Object currentView() {
        NgWordView view = viewRef.get();
        if (view != null) {
            return view.currentView();
        }
        return null;
    }

    /**
     * リクエスト終了時に、取得しておいたオブジェクトをビューへ渡します.
     *
     * @param responseData ビューから取得したオブジェクト
     */
    private void notifyViewData(Object responseData) {
        final NgWordView view = viewRef.get();
        // The view may have been collected while the request ran, and a null object means
        // currentView had no view to ask.
        if (view != null && responseData != null) {
            view.showViewData(responseData);
        }
    }

    private ObservableSource<ApiResponse> requestSaveNgWord(Account account, String words, int level, Object data) throws Exception {
        return apiService.updateNgSetting(account, words, level)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An error carried in the response goes to showData; otherwise the save is reported as
     * complete.
     */
    private void handleSaveResult(ApiResponse response) throws Exception {
        final NgWordView view = viewRef.get();
        if (response.hasError()) {
            view.showData(response.getError());
        } else {
            view.showComplete();
        }
    }

    private ObservableSource<ApiResponse> requestNgWords(Account account, Object data) throws Exception {
        return apiService.fetchNgSetting(account)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void handleNgWordsResult(ApiResponse response) throws Exception {
        final NgWordView view = viewRef.get();
        if (view != null) {
            if (response.hasError()) {
                view.showData(response.getError());
            } else {
                /* レベルと NG ワード・ユーザーを表示します. */
                JSONObject object = response.getJson();
                try {
                    // Expects data.level as an int and data.ng_words_and_users as a string. For
                    // example, data {"level": 2, "ng_words_and_users": "a"} makes the view receive
                    // (2, "a").
                    JSONObject json = object.getJSONObject("data");
                    view.showNgWordSetting(json.getInt("level"), json.getString("ng_words_and_users"));
                } catch (JSONException e) {
                    // A missing key or a wrong value type is shown as a throwable here, so it does
                    // not escape to the stream's error handler.
                    view.showThrowable(e);
                }
            }
        }
    }

    /**
     * ビューへ表示するエラーを送信します.
     *
     * @param throwable 例外
     */
    private void handleError(final Throwable throwable) {
        // UnknownHostException is shown as a network error, and any other throwable is passed
        // through as it is.
        final NgWordView view = viewRef.get();
        if (view != null) {
            if (throwable instanceof UnknownHostException) { // 接続できない
                view.showNetworkError();
            } else {
                view.showThrowable(throwable);
            }
        }
    }

    /**
     * 設定を保存します.
     *
     * @param ngWordsAndUsers キーワード
     */
    @Override
    public void saveNgWordSetting(String ngWordsAndUsers, int level) {
        // Without a current account nothing is sent and the view receives no callback.
        Account account = sessionManager.getCurrentAccount();
        if (account == null) {
            return;
        }
        Observable.using(this::currentView, viewData -> requestSaveNgWord(account, ngWordsAndUsers, level, viewData),
                this::notifyViewData)
                .subscribe(this::handleSaveResult, this::handleError);
    }

    /**
     * 設定を読み込みます.
     */
    @Override
    public void loadNgWordSetting() {
        // Same early return as the save path, so a load with no account leaves the view untouched.
        Account account = sessionManager.getCurrentAccount();
        if (account == null) {
            return;
        }
        Observable.using(this::currentView, viewData -> requestNgWords(account, viewData),
                this::notifyViewData)
                .subscribe(this::handleNgWordsResult, this::handleError);
    }
}

/*
 * Links and unlinks Twitter, Instagram, YouTube and Facebook accounts through SettingsApi for the
 * current AccountRepository account, reporting to an AccountSwitchView held weakly. Instagram and
 * YouTube flows start from activity-result auth codes. Twitter, Instagram and YouTube links are
 * requested when EventBus events arrive on the main thread, but only while connect has registered
 * this presenter. Facebook linking and all unlinks are called directly. Every request is wrapped
 * in Observable.using, runs on the io scheduler and delivers on the main thread. Response errors
 * go to showSwitchError, and link successes parse data.user into a UserAccount.
 */
package com.ralsavik.settingsmodule.presenter;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.ApiResponse;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import app.network.api.StringUtils;
import app.settings.store.SettingsApi;
import app.api.AuthService;
import app.auth.instagram.InstagramAuth;
import app.auth.instagram.InstagramAccessTokenEvent;
import app.auth.instagram.InstagramLoginEvent;
import app.auth.youtube.YouTubeAuth;
import app.auth.youtube.YouTubeAccessTokenEvent;
import app.auth.youtube.YouTubeLoginEvent;
import app.events.TwitterSessionEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsLinkPresenter implements BillingPresenter {
    private final SettingsApi apiService;
    private final EventBus eventBus;
    private final Gson gson;
    private final InstagramAuth instagramAuthenticator;
    private final AuthService authProvider;
    private final AccountRepository sessionManager;
    private final YouTubeAuth youtubeAuthenticator;
    private final WeakReference<AccountSwitchView> viewRef;

    /**
     * The view is kept only through a weak reference, so this presenter does not keep the screen
     * alive; every callback re-reads it.
     */
    public SnsLinkPresenter(AccountSwitchView view, SettingsApi apiService, AuthService authProvider, AccountRepository sessionManager, EventBus eventBus, InstagramAuth instagramAuthenticator, YouTubeAuth youtubeAuthenticator, Gson gson) {
        this.apiService = apiService;
        this.authProvider = authProvider;
        this.sessionManager = sessionManager;
        this.eventBus = eventBus;
        this.instagramAuthenticator = instagramAuthenticator;
        this.youtubeAuthenticator = youtubeAuthenticator;
        this.gson = gson;

        viewRef = new WeakReference<AccountSwitchView>(view);
    }

    @Override
    public void connect() {
        // Registration lets the @Subscribe methods receive login and token events. It must be
        // paired with disconnect, because EventBus throws if the same subscriber registers twice.
        eventBus.register(this);
    }

    @Override
    public void disconnect() {
        eventBus.unregister(this);
    }

    /**
     * Instagram の認証コードを認証処理へ渡します.
     *
     * @param code 認証 コード
     */
    public void linkInstagramCode(final String code) {
        // Passes the code with true as the second argument. Nothing is returned here; this
        // presenter reacts only to the Instagram events it later receives over EventBus.
        instagramAuthenticator.authorize(code, true);
    }

    /**
     * YouTube の認証コードからアクセストークンを要求します.
     *
     * @param code 認証 コード
     */
    public void linkYoutubeCode(final String code) {
        // The outcome is not returned here; it reaches this presenter only as a YouTube login or
        // token event over EventBus.
        youtubeAuthenticator.requestAccessToken(code);
    }

    /**
     * Activity.onActivityResult イベントを処理します.
     *
     * @param requestCode リクエスト コード
     * @param resultCode リザルト コード
     * @param data データ
     * @return 処理を行った場合は true、それ以外は false を返す。
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is handled as Instagram and 5 as YouTube. Each needs RESULT_OK, a
        // non-null intent and a non-empty code extra; otherwise false is returned. For example,
        // code 5 with RESULT_CANCELED returns false, as does any other request code.
        switch (requestCode) {
            case 3: // Instagram 認証
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String code = data.getStringExtra("extra_instagram_auth_code");
                    if (!StringUtils.isEmpty(code)) {
                        linkInstagramCode(code);
                        return true;
                    }
                }
                break;
            case 5: // YouTube 認証
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String code = data.getStringExtra("extra_youTube_auth_code");
                    if (!StringUtils.isEmpty(code)) {
                        linkYoutubeCode(code);
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * リクエスト中に保持するオブジェクトをビューから取得します.
     *
     * @return ビューから取得したオブジェクト
     */
    private Object currentView() {
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            // Each Observable.using calls this at subscription. A null result when the view is
            // gone makes notifyViewData skip showSwitchResult.
            return view.getSwitchContext();
        }
        return null;
    }

    /**
     * リクエスト終了時に、取得しておいたオブジェクトをビューへ渡します.
     *
     * @param responseData ビューから取得したオブジェクト
     */
    private void notifyViewData(Object responseData) {
        AccountSwitchView view = viewRef.get();
        if (view != null && responseData != null) {
            view.showSwitchResult(responseData);
        }
    }

    /**
     * ビューへ表示するエラーを送信します.
     *
     * @param throwable 例外
     */
    private void handleError(final Throwable throwable) {
        // Also receives the token error events, which are wrapped in a plain Throwable. Those
        // reach showSwitchFailure whenever the view exists.
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            if (throwable instanceof UnknownHostException) { // 接続できない
                view.showNetworkProblem();
            } else {
                view.showSwitchFailure(throwable);
            }
        }
    }

    /**
     * ビューへ表示するエラーを送信します (リクエストエラー).
     *
     * @param error リクエストエラー
     */
    private void showError(final ApiError error) {
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            view.showSwitchError(error);
        }
    }

    /**
     * レスポンスの data.user から UserAccount を取り出します.
     *
     * @throws JSONException Json Parse error
     */
    private UserAccount parseUserAccount(ApiResponse response) throws JSONException {
        JSONObject json = response.getJson();
        // Throws JSONException when data or user is missing. The link result handlers catch it and
        // route it to handleError, so the stream itself does not fail.
        String itemJson = json.getJSONObject("data").getString("user");

        return gson.fromJson(itemJson, UserAccount.class);
    }

    /**
     * Issues the unlinkTwitter request for the current account; unlinkTwitter() subscribes to it.
     */
    private ObservableSource<ApiResponse> loadInstagramStatus(Object viewData) throws Exception {
        return apiService.unlinkTwitter(sessionManager.getCurrentAccount())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private ObservableSource<ApiResponse> loadInstagramLink(InstagramLoginEvent event, Object viewData) throws Exception {
        // The access token comes from the login event; the parsed user later reaches
        // showUserSwitch.
        return apiService.linkInstagram(sessionManager.getCurrentAccount(), event.getAccessToken())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Receives the session fields extracted in the TwitterSessionEvent handler or passed to
     * linkTwitterToken directly.
     */
    private ObservableSource<ApiResponse> loadTwitterLink(String token, String secret, String userName, long userId, Object viewData) throws Exception {
        return apiService.linkTwitter(sessionManager.getCurrentAccount(), token, secret, userName, userId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private ObservableSource<ApiResponse> loadYoutubeLink(YouTubeLoginEvent event, Object viewData) throws Exception {
        // Forwards the event's access token, expiresIn and refresh token, in that order.
        return apiService.linkYouTube(sessionManager.getCurrentAccount(), event.getAccessToken(), event.getExpiresIn(), event.getRefreshToken())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Issues the unlinkFacebook request for the current account; unlinkFacebook() subscribes to
     * it.
     */
    private ObservableSource<ApiResponse> loadAccountInfo(Object viewData) throws Exception {
        return apiService.unlinkFacebook(sessionManager.getCurrentAccount())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Issues the unlinkYouTube request for the current account; unlinkYouTube() subscribes to it.
     */
    private ObservableSource<ApiResponse> loadProfile(Object viewState) throws Exception {
        return apiService.unlinkYouTube(sessionManager.getCurrentAccount())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * theme receives the access token and driftTime the expiry, both passed in from linkFacebook.
     */
    private ObservableSource<ApiResponse> loadAccountLink(String theme, long driftTime, Object viewData) throws Exception {
        return apiService.linkFacebook(sessionManager.getCurrentAccount(), theme, driftTime)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Handles unlinkYouTube() results: success resets the switch, and response errors go to
     * showSwitchError.
     */
    private void handleSnsUnlinkResult(ApiResponse response) throws Exception {
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            if (response.hasError()) {
                view.showSwitchError(response.getError());
            } else {
                view.resetSwitch();
            }
        }
    }

    /**
     * On success the view's switch progress is hidden; response errors go to showSwitchError.
     */
    private void handleInstagramStatusResult(ApiResponse response) throws Exception {
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            if (response.hasError()) {
                view.showSwitchError(response.getError());
            } else {
                view.hideSwitchProgress();
            }
        }
    }

    /**
     * The link handlers share one shape: response errors go to showError, otherwise data.user is
     * parsed and passed to a view method that differs per service. Here that method is
     * showUserLoaded, for Facebook.
     */
    private void handleAccountLinkResult(ApiResponse response) throws Exception {
        if (response.hasError()) {
            showError(response.getError());
        } else {
            try {
                UserAccount userAccount = parseUserAccount(response);
                AccountSwitchView view = viewRef.get();
                if (view != null) {
                    view.showUserLoaded(userAccount);
                }
            } catch (JSONException e) {
                handleError(e);
            }
        }
    }

    /**
     * Twitter link result: the parsed user goes to showUserSwitched.
     */
    private void handleTwitterLinkResult(ApiResponse response) throws Exception {
        if (response.hasError()) {
            showError(response.getError());
        } else {
            try {
                UserAccount userAccount = parseUserAccount(response);
                AccountSwitchView view = viewRef.get();
                if (view != null) {
                    view.showUserSwitched(userAccount);
                }
            } catch (JSONException e) {
                handleError(e);
            }
        }
    }

    /**
     * Instagram link result: the parsed user goes to showUserSwitch.
     */
    private void handleInstagramLinkResult(ApiResponse response) throws Exception {
        if (response.hasError()) {
            showError(response.getError());
        } else {
            try {
                UserAccount userAccount = parseUserAccount(response);
                AccountSwitchView view = viewRef.get();
                if (view != null) {
                    view.showUserSwitch(userAccount);
                }
            } catch (JSONException e) {
                handleError(e);
            }
        }
    }

    /**
     * YouTube link result: the parsed user goes to showUserSaved.
     */
    private void handleYoutubeLinkResult(ApiResponse response) throws Exception {
        if (response.hasError()) {
            showError(response.getError());
        } else {
            try {
                UserAccount userAccount = parseUserAccount(response);
                AccountSwitchView view = viewRef.get();
                if (view != null) {
                    view.showUserSaved(userAccount);
                }
            } catch (JSONException e) {
                handleError(e);
            }
        }
    }

    /**
     * Receives unlinkFacebook results; success calls showSwitchProgress.
     */
    private void handleTwitterStatusResult(ApiResponse response) throws Exception {
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            if (response.hasError()) {
                view.showSwitchError(response.getError());
            } else {
                view.showSwitchProgress();
            }
        }
    }

    /**
     * Receives unlinkInstagram results; success calls showSwitchEmpty.
     */
    private void handleYoutubeStatusResult(ApiResponse response) throws Exception {
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            if (response.hasError()) {
                view.showSwitchError(response.getError());
            } else {
                view.showSwitchEmpty();
            }
        }
    }

    @Override
    public void unlinkYouTube() {
        // getSwitchContext is read before the unlink request is subscribed. showSwitchResult gets
        // that object back when the stream completes, fails or is disposed. The response goes to
        // handleSnsUnlinkResult.
        Observable.using(this::currentView, this::loadProfile, this::notifyViewData).subscribe(this::handleSnsUnlinkResult, this::handleError);
    }

    @Override
    public void queryPurchases(final Account account) {
    }

    /**
     * Runs unlinkTwitter, and the result goes to handleInstagramStatusResult.
     */
    @Override
    public void unlinkTwitter() {
        Observable.using(this::currentView, this::loadInstagramStatus, this::notifyViewData).subscribe(this::handleInstagramStatusResult, this::handleError);
    }

    @Override
    public void linkFacebook(String accessToken, long expiresAt) {
        // expiresAt is passed as the driftTime argument of linkFacebook. The parsed user ends
        // in showUserLoaded.
        Observable.using(this::currentView, object -> loadAccountLink(accessToken, expiresAt, object), this::notifyViewData).subscribe(this::handleAccountLinkResult, this::handleError);
    }

    @Override
    public void unlinkFacebook() {
        // Runs unlinkFacebook, and the result goes to handleTwitterStatusResult.
        Observable.using(this::currentView, this::loadAccountInfo, this::notifyViewData).subscribe(this::handleTwitterStatusResult, this::handleError);
    }

    @Override
    public void startInstagramLink(final Account account) {
        // Only forwards the account to the view; no request is made.
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            view.showAccountDetails(account);
        }
    }

    @Override
    public void startYouTubeLink() {
        // Only notifies the view; no request is made.
        AccountSwitchView view = viewRef.get();
        if (view != null) {
            view.showSwitchSuccess();
        }
    }

    /**
     * Runs the Instagram unlink (unlinkInstagram), and the result goes to handleYoutubeStatusResult.
     */
    @Override
    public void unlinkInstagram() {
        Observable.using(this::currentView, this::loadYoutubeStatus, this::notifyViewData).subscribe(this::handleYoutubeStatusResult, this::handleError);
    }

    /**
     * {@link TwitterSessionEvent} を受け取ります.
     *
     * @param event TwitterSessionEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TwitterSessionEvent event) {
        // The token and secret come from the session's auth token, and the user name and id come
        // from the session itself. The same path as a direct linkTwitterToken call is then used.
        TwitterSession activeSession = event.getSession();
        TwitterAuthToken authToken = activeSession.getAuthToken();

        String token = authToken.token;
        String secret = authToken.secret;
        String userName = activeSession.getUserName();
        long userId = activeSession.getUserId();

        linkTwitterToken(token, secret, userName, userId);
    }

    /**
     * {@link InstagramLoginEvent} イベントを受け取ります.
     *
     * @param event イベント
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InstagramLoginEvent event) {
        // The login event's access token is sent with the current account, and the result goes
        // through handleInstagramLinkResult.
        Observable.using(this::currentView, object -> loadInstagramLink(event, object), this::notifyViewData).subscribe(this::handleInstagramLinkResult, this::handleError);
    }

    /**
     * {@link YouTubeLoginEvent} イベントを受け取ります.
     *
     * @param event イベント
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(YouTubeLoginEvent event) {
        // The login event's tokens are sent with the current account, and the result goes through
        // handleYoutubeLinkResult.
        Observable.using(this::currentView, object -> loadYoutubeLink(event, object), this::notifyViewData).subscribe(this::handleYoutubeLinkResult, this::handleError);
    }

    private ObservableSource<ApiResponse> loadYoutubeStatus(Object viewState) throws Exception {
        return apiService.unlinkInstagram(sessionManager.getCurrentAccount())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Twitter のトークンを連携します.
     *
     */
    public void linkTwitterToken(String token, String secret, String userName, long userId) {
        // Public so a caller can link Twitter without an event. The result goes through
        // handleTwitterLinkResult to showUserSwitched.
        Observable.using(this::currentView, object -> loadTwitterLink(token, secret, userName, userId, object), this::notifyViewData).subscribe(this::handleTwitterLinkResult, this::handleError);
    }

    /**
     * {@link InstagramAccessTokenEvent} を受け取り、エラーとしてビューへ送信します.
     *
     * @param event エラーイベント
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InstagramAccessTokenEvent event) {
        // The event's message becomes the throwable's message. Because it is not an
        // UnknownHostException, the view gets showSwitchFailure.
        handleError(new Throwable(event.getMessage()));
    }

    /**
     * {@link YouTubeAccessTokenEvent} を受け取り、エラーとしてビューへ送信します.
     *
     * @param event エラーイベント
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(YouTubeAccessTokenEvent event) {
        // Handled like the Instagram token error: the message is wrapped and shown through
        // showSwitchFailure.
        handleError(new Throwable(event.getMessage()));
    }
}

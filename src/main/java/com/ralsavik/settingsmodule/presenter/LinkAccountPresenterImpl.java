/*
 * Runs the linked-account screen's requests against SettingsApi: listing linked accounts, saving a
 * profile, loading account status, deleting an account and a timed refresh. Each request is
 * wrapped in Observable.using. The view's link context is fetched as the resource, the request
 * runs on the io scheduler and is observed on the main thread, and when the stream ends the
 * context goes back to the view through showLinkResult. A response first has its server error
 * checked. Without one, the JSON under "data" is parsed with Gson and usually synced through the
 * repository before the view is updated. The view is held weakly, and every callback is dropped
 * once it is gone.
 */
package com.ralsavik.settingsmodule.presenter;

import com.google.gson.Gson;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.ApiResponse;
import com.ralsavik.domainmodule.model.LinkedAccount;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.AccountRepository;

import app.settings.store.SettingsApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class LinkAccountPresenterImpl implements LinkAccountPresenter {
    private final AccountRepository accountManager;
    private final Gson gson;
    private final SettingsApi repository;
    /**
     * A weak reference, so a pending request does not keep the view alive. Every read is
     * null-checked, and the update is skipped when the view has been collected.
     */
    private final WeakReference<LinkedAccountView> viewRef;

    /**
     * Handles saveProfile responses. A server error goes to the view as a domain error and stops
     * here. Otherwise the user at data.user is parsed, written back through syncAccount for the
     * same account, and then shown. A JSONException from parsing is routed to handleError, which
     * makes it a showLinkError.
     */
    private void onLinkResponse(Account account, ApiResponse apiResponse) throws Exception {
        if (apiResponse.hasError()) {
            showResponseError(apiResponse.getError());
            return;
        }
        try {
            UserAccount userAccount = parseUser(apiResponse);
            this.repository.syncAccount(account, userAccount);
            LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
            if (view != null) {
                view.showLinkedUser(userAccount);
            }
        } catch (JSONException e) {
            handleError(e);
        }
    }

    /**
     * Builds loadAccountStatus's request from repository.logout. The work runs on the io
     * scheduler, and the handlers that touch the view run on the main thread.
     */
    private ObservableSource<ApiResponse> loadAccountObservable(final Account account, Object context) throws Exception {
        return this.repository.logout(account).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same steps as onLinkResponse (error check, parse data.user, syncAccount), but it ends in
     * showSavedUser. It handles loadAccountStatus responses.
     */
    private void onSavedUserResponse(Account account, ApiResponse apiResponse) throws Exception {
        if (apiResponse.hasError()) {
            showResponseError(apiResponse.getError());
            return;
        }
        try {
            UserAccount userAccount = parseUser(apiResponse);
            this.repository.syncAccount(account, userAccount);
            LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
            if (view != null) {
                view.showSavedUser(userAccount);
            }
        } catch (JSONException e) {
            handleError(e);
        }
    }

    private void showResponseError(ApiError apiError) {
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            view.showDomainError(apiError);
        }
    }

    /**
     * Resource supplier for every using() call. It returns the view's link context, or null when
     * the view is already gone at subscription time.
     */
    private Object fetchLinkContext() {
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            return view.getLinkContext();
        }
        return null;
    }

    /**
     * UnknownHostException, thrown when a host name cannot be resolved, maps to showNetworkError.
     * Every other throwable maps to showLinkError, including JSONException from the parse steps.
     */
    private void handleError(Throwable throwable) {
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            if (throwable instanceof UnknownHostException) {
                view.showNetworkError();
            } else {
                view.showLinkError(throwable);
            }
        }
    }

    /**
     * getJSONObject and getString throw JSONException when the response lacks a "data" object or a
     * "user" entry. The callers catch it. The user text is then mapped by Gson onto UserAccount.
     */
    private UserAccount parseUser(ApiResponse response) throws JSONException {
        return (UserAccount) this.gson.fromJson(response.getJson().getJSONObject("data").getString("user"), UserAccount.class);
    }

    /**
     * Disposer of each using() call, so it runs when the stream completes, fails or is disposed. A
     * null context is not forwarded to the view.
     */
    private void notifyResult(Object result) {
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null && result != null) {
            view.showLinkResult(result);
        }
    }

    /**
     * The tick value from the timer is ignored. Only the account passed to refreshLinkedAccount is
     * reported.
     */
    private void onRefreshTick(Account account, Long tick) throws Exception {
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            view.showAccountRefreshed(account);
        }
    }

    /**
     * Request for deleteAccount. It runs on the io scheduler and is observed on the main thread
     * like the other request builders.
     */
    private ObservableSource<ApiResponse> createDeleteObservable(Account account, Object context) throws Exception {
        return this.repository.deleteAccount(account).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The account deleted at the server leaves the app's accounts, even if the screen is closed.
     */
    private void onAccountDeleteResponse(Account account, ApiResponse apiResponse) throws Exception {
        if (apiResponse.hasError()) {
            showResponseError(apiResponse.getError());
            return;
        }
        // The account is removed locally only after a response without a server error. When the
        // server reports an error, the account stays in the AccountRepository.
        this.accountManager.removeAccount(account);
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            view.showNoLinkedAccounts();
        }
    }

    /**
     * Request for loadLinkedAccountList. It fetches the linked accounts of the given account, not
     * of the current one.
     */
    private ObservableSource<ApiResponse> createLinkedObservable(Account account, Object context) throws Exception {
        return this.repository.fetchLinkedAccounts(account).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void parseLinkedAccounts(Account account, UserAccount user, ApiResponse apiResponse) throws Exception {
        if (apiResponse.hasError()) {
            showResponseError(apiResponse.getError());
            return;
        }
        try {
            // data.accounts is turned back into JSON text and parsed with a TypeToken, so Gson
            // builds LinkedAccount elements for the generic list. A missing "data" or "accounts"
            // entry raises JSONException, which the catch below hands to handleError.
            ArrayList<LinkedAccount> linkedAccounts = (ArrayList) this.gson.fromJson(apiResponse.getJson().getJSONObject("data").getJSONArray("accounts").toString(), new com.google.gson.reflect.TypeToken<ArrayList<LinkedAccount>>() {
            }.getType());
            LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
            if (view != null) {
                view.showLinkedAccounts(account, user, linkedAccounts);
            }
        } catch (JSONException e) {
            handleError(e);
        }
    }

    /**
     * The account's display user id is sent as the screen name.
     */
    private ObservableSource<ApiResponse> createSaveProfileObservable(Account account, String name, String profile, int gender, String imageBase64, Object context) throws Exception {
        return this.repository.updateProfile(account, account.getDisplayUserId(), name, profile, gender, imageBase64).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the view is held weakly. The repository, account manager and Gson instance are held for
     * the presenter's whole life.
     */
    public LinkAccountPresenterImpl(LinkedAccountView view, SettingsApi repository, AccountRepository accountManager, Gson gson) {
        this.repository = repository;
        this.accountManager = accountManager;
        this.gson = gson;
        this.viewRef = new WeakReference(view);
    }

    @Override
    public void saveProfile(final String name, final String profile, final String imageBase64) {
        final Account currentAccount = this.accountManager.getCurrentAccount();
        // The current account is read once, before subscribing, so the save and the later
        // syncAccount both use the account that was current at call time. The gender argument is
        // always 2. The response goes through onLinkResponse, so the view receives showLinkedUser.
        Observable.using(() -> fetchLinkContext(), context -> createSaveProfileObservable(currentAccount, name, profile, 2, imageBase64, context), context -> notifyResult(context)).subscribe(response -> onLinkResponse(currentAccount, response), throwable -> handleError(throwable));
    }

    /**
     * The timer runs on the computation scheduler and emits a single tick. onRefreshTick then
     * reports the given account, and the using() disposer returns the link context.
     */
    @Override
    public void refreshLinkedAccount(Account someAccount) {
        // Reports the account as refreshed after a two-second delay.
        Observable.using(() -> fetchLinkContext(), context -> Observable.timer(2L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()), context -> notifyResult(context)).subscribe(tick -> onRefreshTick(someAccount, tick), throwable -> handleError(throwable));
    }

    @Override
    public void loadLinkedAccountList(Account account, UserAccount userAccount) {
        // The account and user are not used by the request beyond the fetch. They are passed
        // unchanged to showLinkedAccounts together with the parsed list.
        Observable.using(() -> fetchLinkContext(), context -> createLinkedObservable(account, context), context -> notifyResult(context)).subscribe(response -> parseLinkedAccounts(account, userAccount, response), throwable -> handleError(throwable));
    }

    @Override
    public void onAccountLinked(Account account, UserAccount userAccount) {
        // Synchronous: no request is made, and the view is told of the link straight away.
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            view.showLinkSuccess(account, userAccount);
        }
    }

    @Override
    public void loadAccountStatus() {
        final Account currentAccount = this.accountManager.getCurrentAccount();
        // Uses the account current at call time. The request is repository.logout, and a user in
        // its response is synced and shown through onSavedUserResponse.
        Observable.using(() -> fetchLinkContext(), context -> loadAccountObservable(currentAccount, context), context -> notifyResult(context)).subscribe(response -> onSavedUserResponse(currentAccount, response), throwable -> handleError(throwable));
    }

    @Override
    public void notifyAccountRemoved(Account account) {
        // Like onAccountSelected and onLinkingStarted, this only forwards to the view when it
        // still exists. Nothing is changed in the repositories.
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            view.showAccountRemoved(account);
        }
    }

    @Override
    public void onAccountSelected(Account account) {
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            view.showAccountSelected(account);
        }
    }

    @Override
    public void onLinkingStarted() {
        LinkedAccountView view = (LinkedAccountView) this.viewRef.get();
        if (view != null) {
            view.showLinkProgress();
        }
    }

    @Override
    public void deleteAccount(Account account) {
        // Deletes the given account, which need not be the current one. A successful response
        // removes it locally and shows the empty linked-account state.
        Observable.using(() -> fetchLinkContext(), context -> createDeleteObservable(account, context), context -> notifyResult(context)).subscribe(response -> onAccountDeleteResponse(account, response), throwable -> handleError(throwable));
    }
}

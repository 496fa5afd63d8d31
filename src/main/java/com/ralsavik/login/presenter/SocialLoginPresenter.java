/*
 * Drives the social sign-in screen for Facebook, Twitter and Instagram, and each success ends in
 * completeLogin, which stores the account, shows it and posts an AccountEvent. Facebook and
 * Twitter tokens go straight to AuthService. For Instagram, an auth code arriving in
 * handleActivityResult is passed to InstagramAuth, and an InstagramLoginEvent received on the bus
 * starts the server login. The presenter is on the EventBus only between onStart and onStop, so
 * bus events outside that window are not received. Requests run on the io scheduler, results come
 * back on the main thread, and the view is held weakly.
 */
package com.ralsavik.login.presenter;

import timber.log.Timber;
import android.app.Activity;
import android.content.Intent;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiResponse;
import com.ralsavik.domainmodule.utils.AccountRepository;

import app.network.api.StringUtils;
import app.api.AuthService;
import app.auth.instagram.InstagramAccessTokenEvent;
import app.auth.instagram.InstagramAuth;
import app.auth.instagram.InstagramLoginEvent;
import app.events.AccountEvent;
import app.events.ApiErrorHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocialLoginPresenter implements SocialLoginContract {

    /**
     * Fixed-size list from Arrays.asList: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");

    private final WeakReference<SocialLoginView> viewRef;

    private final EventBus eventBus;
    private final AuthService accountService;
    private final InstagramAuth instagramService;
    /**
     * Receives every account that reaches completeLogin.
     */
    private final AccountRepository accountStore;

    public SocialLoginPresenter(SocialLoginView view, EventBus eventBus, AuthService accountService, InstagramAuth instagramService, AccountRepository accountStore) {
        this.eventBus = eventBus;
        this.accountService = accountService;
        this.instagramService = instagramService;
        this.accountStore = accountStore;
        this.viewRef = new WeakReference<>(view);

    }

    @Override
    public void onStart() {
        // greenrobot EventBus rejects a second register of the same subscriber, so each onStart
        // needs a matching onStop before the next.
        eventBus.register(this);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The prompt branches below call this view without a null check, so they expect the screen
        // to still be alive when a result arrives.
        final SocialLoginView view = viewRef.get();
        // Request code 3 returns an Instagram auth code; 2, 4 and 9001 return an account or an e-mail
        if (requestCode == 2 || requestCode == 4 || requestCode == 9001) {
            // Example: request 4 with RESULT_OK and an Account extra calls completeLogin and
            // returns true; RESULT_OK with no Account extra falls through and returns false.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Serializable account = data.getSerializableExtra("extra_account");
                if (account instanceof Account) {
                    completeLogin((Account) account);
                    return true;
                }
            }
            // Custom result codes: 2 leads to showCreateAccountPrompt and 3 to
            // showEmailLoginPrompt, each with the returned address, which is null when there is no
            // data or no extra.
            if (resultCode == 2) {
                String email = null;
                if (data != null) {
                    email = data.getStringExtra("extra_account_email");
                }
                view.showCreateAccountPrompt(email);
                return true;
            }
            if (resultCode == 3) {
                String email = null;
                if (data != null) {
                    email = data.getStringExtra("extra_account_email");
                }
                view.showEmailLoginPrompt(email);
                return true;
            }
            // False tells the caller the result was not consumed here.
            return false;
        }
        if (requestCode == 3) {
            // An Instagram result needs RESULT_OK, data and a non-empty code; anything else
            // returns false without telling the view.
            if (resultCode != Activity.RESULT_OK || data == null) {
                return false;
            }
            String code = data.getStringExtra("extra_instagram_auth_code");
            if (!StringUtils.isEmpty(code)) {
                // Only hands the code to InstagramAuth; no server login is made here.
                handleInstagramCode(code);
                return true;
            }
            return false;
        }
        // Request codes other than 2, 3, 4 and 9001 are left to the caller.
        return false;
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
    }

    @Override
    public void openEmailLogin() {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showEmailLogin();
        }
    }

    @Override
    public void loginWithFacebookToken(String token, Long expiresAt) {
        // No view check before the call; the result handler looks the view up when the response
        // arrives.
        accountService.loginWithFacebook(token, expiresAt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleFacebookResult, this::handleLoginError);
    }

    /**
     * Same logic as handleSocialResult and handleEventLoginResult: an error response goes to
     * showApiError, anything else to completeLogin.
     */
    private void handleFacebookResult(ApiResponse res) throws Exception {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            if (res.hasError()) {
                view.showApiError(res.getError());
            } else {
                // Skipped when the view is gone, so a late success after the screen is collected
                // is neither stored nor posted.
                completeLogin(res.getAccount());
            }
        }
    }

    @Override
    public void loginWithInstagram() {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showInstagramLogin();
        }
    }

    @Override
    public void loginWithTwitter(String token, String secret, String userName, long userId) {
        // Results go through handleSocialResult, thrown failures through handleLoginError.
        accountService.loginWithTwitter(token, secret)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleSocialResult, this::handleLoginError);
    }

    private void handleSocialResult(ApiResponse res) throws Exception {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            if (res.hasError()) {
                view.showApiError(res.getError());
            } else {
                completeLogin(res.getAccount());
            }
        }
    }

    @Override
    public void openTerms() {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showTerms();
        }
    }

    @Override
    public void openSignUp() {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showSignUp();
        }
    }

    /**
     * ASYNC mode delivers the event on a background thread; the request chain then moves the
     * result to the main thread. Received only while registered.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(InstagramLoginEvent event) {
        accountService.loginWithInstagram(event.getAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEventLoginResult, this::handleLoginError);
    }

    private void handleEventLoginResult(ApiResponse res) throws Exception {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            if (res.hasError()) {
                view.showApiError(res.getError());
            } else {
                completeLogin(res.getAccount());
            }
        }
    }

    /**
     * Not subscribed: completeLogin shows the account itself before posting it for the rest of
     * the app, so hearing its own post would show it twice.
     */
    @Override
    public void onEventMainThread(AccountEvent event) {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showAccount(event.getAccount());
        }
    }

    /**
     * Every successful sign-in path comes here. The account is added to the store (and becomes the
     * current one) and is shown if the view is alive. It is then posted as an AccountEvent even when the view is
     * gone.
     */
    public void completeLogin(Account account) {
        accountStore.addAccount(account);
        SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showAccount(account);
        }
        AccountEvent.post(account);
    }

    public void handleInstagramCode(String code) {
        instagramService.authorize(code, false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApiErrorHolder errorHolder) {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showApiError(errorHolder.getError());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InstagramAccessTokenEvent event) {
        SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showInstagramLoginError();
        }
    }

    private void handleLoginError(Throwable throwable) throws Exception {
        // Logged because the view only gets a generic error.
        Timber.e(throwable);
        // Shared by the Facebook, Twitter and Instagram requests for thrown failures.
        final SocialLoginView view = viewRef.get();
        if (view != null) {
            view.showLoginError();
        }
    }

}

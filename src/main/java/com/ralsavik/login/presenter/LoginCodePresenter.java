/*
 * Logs in with a code: an empty code is rejected locally; otherwise loading is shown while
 * AuthService.loginWithCode runs on the io scheduler, and the result arrives on the main thread. A
 * response with an error shows it; success shows the account, clears loading and closes the
 * screen. A thrown failure is logged through Timber and only clears loading. openHelpPage builds a
 * help address from AppInfo values and asks the view to open it.
 */
package com.ralsavik.login.presenter;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiResponse;

import app.network.api.AppInfo;
import app.network.api.StringUtils;
import app.api.AuthService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

import java.lang.ref.WeakReference;

public class LoginCodePresenter implements LoginCodeContract {

    private final WeakReference<LoginCodeView> viewRef;
    private final AuthService accountService;

    public LoginCodePresenter(LoginCodeView view, AuthService accountService) {
        this.accountService = accountService;
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void sendLoginCode(String loginCode) {
        LoginCodeView view = viewRef.get();
        if (view != null) {
            if (StringUtils.isEmpty(loginCode)) {
                view.showInvalidInput();
            } else {
                view.showLoading();
                accountService.loginWithCode(loginCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleLoginCodeResult, e -> {
                            // Logged because the view shows no error for this case.
                            Timber.e(e, "Login code request failed");
                            LoginCodeView view0 = viewRef.get();
                            if (view0 != null) {
                                view0.hideLoading();
                            }
                        });
            }
        }
    }

    @Override
    public void openHelpPage() {
        LoginCodeView view = viewRef.get();
        if (view != null) {
            // The address is the secure scheme, then the host, then a query with r=logincode and
            // app set to AppInfo.appType, appended as is without URL encoding.
            StringBuilder url = new StringBuilder();
            url.append(AppInfo.secureScheme).append(AppInfo.host);
            url.append("?r=logincode&app=").append(AppInfo.appType);
            view.openUrl(url.toString());
        }
    }

    private void handleLoginCodeResult(ApiResponse res) throws Exception {
        LoginCodeView view = viewRef.get();
        if (view != null) {
            if (res.hasError()) {
                view.hideLoading();
                view.showApiError(res.getError());
            } else {
                Account account = res.getAccount();
                // The account is shown before hideLoading is called, the reverse of the order in
                // the other login presenters.
                view.showAccount(account);
                view.hideLoading();
                view.close();
            }
        }
    }

}

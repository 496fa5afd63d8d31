/*
 * Shows which of four services (Twitter, Facebook, Instagram and YouTube) are linked to the
 * account. Each button either starts a link or, after a confirm dialog, an unlink. The
 * linkedAccounts list read from the arguments is the only source isAccountLinked checks. The
 * showUser* callbacks set a label and append an entry, and the reset-style callbacks clear a label
 * and drop every entry of that type. Twitter goes through the injected TwitterLogin helper and
 * Facebook through LoginManager, and both results return via onActivityResult, which offers each
 * one to the presenter first. showAccountDetails and showSwitchSuccess open the Instagram and
 * YouTube web login screens. The presenter is connected in onCreate and disconnected in onDestroy.
 */
package com.ralsavik.settingsmodule.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.AccountType;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.LinkedAccount;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.AccountTypeParser;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.login.presenter.SocialLoginPresenter;
import com.ralsavik.login.ui.InstagramWebLoginActivity;
import com.ralsavik.login.ui.YouTubeWebLoginActivity;
import com.ralsavik.settingsmodule.base.BaseSettingsFragment;
import com.ralsavik.settingsmodule.presenter.BillingPresenter;
import com.ralsavik.settingsmodule.presenter.AccountSwitchView;
import com.ralsavik.settingsmodule.utils.SettingsUtils;

import app.api.AuthServiceImpl;
import app.support.TwitterLogin;
import app.support.UiHelper;
import app.di.settings.AppComponentGraph;
import app.di.settings.AppModule2;
import app.di.settings.SettingsComponent;
import app.di.settings.SettingsPresenterModule;
import app.resources.AppResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 連携アカウント
 */
public class LinkedAccountsFragment extends BaseSettingsFragment implements AccountSwitchView {
    public static final String TAG = LinkedAccountsFragment.class.getSimpleName();
    /**
     * Injected by initPresenter. onCreate dereferences it, so injection must have happened by
     * then.
     */
    @Inject BillingPresenter presenter;

    /**
     * onActivityResult null-checks this before forwarding Twitter results to its auth client.
     */
    @Inject TwitterLogin socialLoginHelper;
    /**
     * Created in setupFacebookLogin and null until onCreateView runs, which is why
     * onActivityResult checks it.
     */
    private CallbackManager callbackManager;
    private View facebookButton;
    private View twitterButton;
    private View instagramButton;
    private View youtubeButton;

    private TextView facebookNameView;
    private TextView twitterNameView;
    private TextView instagramNameView;
    private TextView youtubeNameView;
    /**
     * Entries whose getType is "twitter", "facebook", "instagram" or "youtube" drive
     * isAccountLinked. Additions change this list in place, while removeLinkedAccount replaces it
     * with a filtered copy.
     */
    private ArrayList<LinkedAccount> linkedAccounts;

    /**
     * The keys must match those read in onCreateView. The list is cast back to ArrayList there, so
     * it must be an ArrayList.
     */
    public static LinkedAccountsFragment newInstance(Account account,
                                                     UserAccount userAccount,
                                                     ArrayList<LinkedAccount> linkedAccounts) {
        LinkedAccountsFragment fragment = new LinkedAccountsFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_account", account);
        args.putParcelable("arg_user_account", userAccount);
        args.putSerializable("arg_linked_accounts", linkedAccounts);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view, Account account, UserAccount userAccount, ArrayList<LinkedAccount> linkedAccounts) {


        // Purchases are queried for the account before any view is bound, on every view creation.
        this.presenter.queryPurchases(account);

        facebookButton = view.findViewById(ViewIds.facebook_button);
        twitterButton = view.findViewById(ViewIds.twitter_button);
        instagramButton = view.findViewById(ViewIds.instagram_button);
        youtubeButton = view.findViewById(ViewIds.youtube_button);

        facebookNameView = view.findViewById(ViewIds.facebook_name);
        twitterNameView = view.findViewById(ViewIds.twitter_name);
        instagramNameView = view.findViewById(ViewIds.instagram_name);
        youtubeNameView = view.findViewById(ViewIds.youtube_name);


        // Both steps use the button and label fields found above, so they must follow the
        // findViewById calls.
        hideLinkedAccountButtons(account);

        showLinkedAccountNames(linkedAccounts);


    }

    private void hideLinkedAccountButtons(Account account) {
        // The button for the service parsed from the account's user id is hidden. A type outside
        // these four cases leaves every button visible.
        AccountType socialType = AccountTypeParser.parseAccountType(account.getUserid());
        switch (socialType) {

            case SOCIAL_TYPE_TWITTER:
                twitterButton.setVisibility(View.GONE);
                break;

            case SOCIAL_TYPE_FACEBOOK:
                facebookButton.setVisibility(View.GONE);
                break;

            case SOCIAL_TYPE_INSTAGRAM:
                instagramButton.setVisibility(View.GONE);
                break;


            case SOCIAL_TYPE_YOUTUBE:
                youtubeButton.setVisibility(View.GONE);
                break;

        }
    }

    private void showLinkedAccountNames(ArrayList<LinkedAccount> linkedAccounts) {

        // Each entry sets the label of its service. With two entries of one type the later name
        // wins, and types outside the four cases are skipped. An empty list leaves the layout's
        // default text.
        for (LinkedAccount linkedAccount : linkedAccounts) {


            AccountType socialType = AccountType.fromLinkedAccount(linkedAccount);
            switch (socialType) {

                case SOCIAL_TYPE_TWITTER:
                    twitterNameView.setText(linkedAccount.getScreenName());
                    break;

                case SOCIAL_TYPE_FACEBOOK:
                    facebookNameView.setText(linkedAccount.getScreenName());
                    break;

                case SOCIAL_TYPE_INSTAGRAM:
                    instagramNameView.setText(linkedAccount.getScreenName());
                    break;


                case SOCIAL_TYPE_YOUTUBE:
                    youtubeNameView.setText(linkedAccount.getScreenName());
                    break;
            }


        }
    }

    /**
     * The Facebook button gets its listener in setupFacebookLogin instead, because its click needs
     * the LoginManager set up there.
     */
    private void setButtonListeners(Account account) {
        twitterButton.setOnClickListener(this::onTwitterClick);
        instagramButton.setOnClickListener((v) -> onInstagramClick(account, v));

        youtubeButton.setOnClickListener(this::onYouTubeClick);
    }

    private void onYouTubeClick(View view) {
        // A linked service gets an unlink confirm, and otherwise the presenter starts the link
        // flow. The empty lambda gives the dialog's other choice no effect.
        if (isYouTubeLinked()) {
            DialogUtils.showDefaultConfirm(
                    getActivity(),
                    getString(AppResources.unlink_confirm_title),
                    getString(AppResources.unlink_confirm_message),
                    this::confirmYouTubeUnlink,
                    (x, y) -> {
                    }
            );
            return;
        }

        presenter.startYouTubeLink();
    }

    /**
     * A confirmed YouTube unlink is handed to presenter.unlinkYouTube. The label and entry are
     * cleared only when resetSwitch runs.
     */
    private void confirmYouTubeUnlink(DialogInterface dialogInterface, int which) {
        presenter.unlinkYouTube();
    }

    private boolean isYouTubeLinked() {
        // The string must equal the type stored by showUserSaved and removed by resetSwitch.
        return isAccountLinked("youtube");
    }

    private void onInstagramClick(Account account, View view) {
        // Same confirm-or-link pattern as onYouTubeClick. The Account captured in
        // setButtonListeners is passed to startInstagramLink.
        if (isInstagramLinked()) {
            DialogUtils.showDefaultConfirm(
                    getActivity(),
                    getString(AppResources.unlink_confirm_title), getString(AppResources.unlink_confirm_message),
                    this::confirmInstagramUnlink,
                    (x, y) -> {
                    }
            );
            return;
        }

        presenter.startInstagramLink(account);
    }

    private boolean isInstagramLinked() {
        // Matches the "instagram" entries written by showUserSwitch and filtered by
        // showSwitchEmpty.
        return isAccountLinked("instagram");
    }

    /**
     * A confirmed Instagram unlink goes to presenter.unlinkInstagram. showSwitchEmpty is what clears the
     * Instagram label and entry.
     */
    private void confirmInstagramUnlink(DialogInterface dialog, int which) {
        presenter.unlinkInstagram();
    }


    private void onTwitterClick(View view) {
        // An unlinked Twitter starts a login through the helper. Its result returns through
        // onActivityResult, which hands it to the helper's auth client.
        if (isTwitterLinked()) {
            DialogUtils.showDefaultConfirm(
                    getActivity(),
                    getString(AppResources.unlink_confirm_title), getString(AppResources.unlink_confirm_message),
                    this::confirmTwitterUnlink,
                    (x, y) -> {
                    }
            );
            return;
        }

        socialLoginHelper.login(getActivity());
    }

    private boolean isTwitterLinked() {
        // Matches the "twitter" entries written by showUserSwitched.
        return isAccountLinked("twitter");
    }

    /**
     * A confirmed Twitter unlink goes to presenter.unlinkTwitter. hideSwitchProgress is what clears
     * the Twitter label and entry.
     */
    private void confirmTwitterUnlink(DialogInterface dialog, int which) {
        presenter.unlinkTwitter();
    }

    private void setupFacebookLogin() {
        // The manager must exist before registerCallback. onActivityResult forwards results to it
        // so that the callback below fires.
        callbackManager = CallbackManager.Factory.create();
        final LoginManager loginManager = LoginManager.getInstance();
        final List<String> permissionList = SocialLoginPresenter.FACEBOOK_PERMISSIONS;
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFacebookLoginSuccess(loginResult);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                // The SDK's error message is shown as is.
                showErrorMessage(exception.getMessage());
            }
        });
        // The listener captures the same LoginManager that holds the registered callback.
        facebookButton.setOnClickListener((v) -> onFacebookClick(loginManager, permissionList, v));
    }

    private void onFacebookClick(LoginManager loginManager, List<String> permissionList, View v) {
        if (isFacebookLinked()) {
            DialogUtils.showDefaultConfirm(
                    getActivity(),
                    getString(AppResources.unlink_confirm_title), getString(AppResources.unlink_confirm_message),
                    this::confirmFacebookUnlink,
                    (x, y) -> {
                    }
            );
            return;
        }

        // Requests the permissions in SocialLoginPresenter.FACEBOOK_PERMISSIONS. The outcome
        // arrives in onSuccess, onCancel or onError above.
        loginManager.logInWithReadPermissions(getActivity(), permissionList);
    }

    /**
     * A confirmed Facebook unlink goes to presenter.unlinkFacebook. showSwitchProgress clears
     * the label and entry.
     */
    private void confirmFacebookUnlink(DialogInterface dialog, int which) {
        this.presenter.unlinkFacebook();
    }

    private boolean isFacebookLinked() {
        // Matches the "facebook" entries written by showUserLoaded.
        return isAccountLinked("facebook");
    }

    private void onFacebookLoginSuccess(LoginResult loginResult) {
        sendFacebookToken(loginResult.getAccessToken());
    }

    private void sendFacebookToken(AccessToken accessToken) {
        // getExpires is a Date, and getTime turns it into epoch milliseconds. For example, an
        // expiry one hour after the epoch sends 3600000.
        this.presenter.linkFacebook(accessToken.getToken(), accessToken.getExpires().getTime());
    }

    private boolean isAccountLinked(String accountType) {

        // Scans linearly for any entry of the type. Calling equals on the constant side means an
        // entry with a null type simply does not match. An empty list means nothing is linked.
        for (LinkedAccount linkedAccount : linkedAccounts) {

            if (accountType.equals(linkedAccount.getType())) return true;
        }

        return false;

    }

    private void showErrorMessage(String message) {
        UiHelper.showToast(getActivity(), message);
    }

    @Override
    public void showUserSwitch(UserAccount userAccount) {
        // Records an Instagram link by setting the label and appending an entry, so the next
        // Instagram tap offers an unlink. Calling this twice adds two entries, and
        // removeLinkedAccount drops both.
        instagramNameView.setText(userAccount.getScreenName());

        linkedAccounts.add(new LinkedAccount("instagram", userAccount.getUserId(), userAccount.getScreenName() ));
    }

    @Override
    public void showUserSaved(UserAccount userAccount) {
        // Same as showUserSwitch, but for the YouTube label and type.
        youtubeNameView.setText(userAccount.getScreenName());
        linkedAccounts.add(new LinkedAccount("youtube", userAccount.getUserId(), userAccount.getScreenName() ));
    }

    @Override
    public void showSwitchSuccess() {
        // The state is new for each request; YouTubeWebLoginActivity takes only the callback that brings it back.
        String authUrl = "https://accounts.google.com/o/oauth2/auth?client_id=YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com&redirect_uri=https://service.example/authgoogle.php?type=youtube&response_type=code&access_type=offline&prompt=consent&state=" + java.util.UUID.randomUUID() + "&scope=profile+https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fyoutube.upload+https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fyoutube";

        int FLAG_FROM_LINKED_ACCOUNTS = 5;
        YouTubeWebLoginActivity.start(getActivity(),
                authUrl,
                FLAG_FROM_LINKED_ACCOUNTS
        );

    }

    @Override
    public void showUserLoaded(UserAccount userAccount) {
        // Same as showUserSwitch, but for the Facebook label and type.
        facebookNameView.setText(userAccount.getScreenName());
        linkedAccounts.add(new LinkedAccount("facebook", userAccount.getUserId(), userAccount.getScreenName() ));

    }

    @Override
    public void showSwitchResult(Object result) {

        // Dismisses the dialog made by getSwitchContext. Null from a detached fragment is
        // tolerated, but any non-ProgressDialog fails the cast.
        ProgressDialog dialog = (ProgressDialog) result;
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    public void showUserSwitched(UserAccount userAccount) {
        // Same as showUserSwitch, but for the Twitter label and type.
        twitterNameView.setText(userAccount.getScreenName());
        linkedAccounts.add(new LinkedAccount("twitter", userAccount.getUserId(), userAccount.getScreenName() ));
    }

    @Override
    public void showSwitchFailure(Throwable throwable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Only the exception's class name is shown.
            UiHelper.showToast(activity, throwable.getClass().getName());
        }

    }

    @Override
    public void resetSwitch() {

        // Clearing the label and removing the entry together keep the label and isYouTubeLinked in
        // step.
        youtubeNameView.setText("");
        removeLinkedAccount("youtube");
    }

    @Override
    public void hideSwitchProgress() {
        twitterNameView.setText("");

        removeLinkedAccount("twitter");
    }

    @Override
    public void showSwitchProgress() {
        facebookNameView.setText("");
        removeLinkedAccount("facebook");
    }

    @Override
    public void showSwitchError(ApiError apiError) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UiHelper.showToast(activity, SettingsUtils.buildErrorMessage(activity, apiError));
        }
    }

    private void removeLinkedAccount(String type) {

        // Builds a new list because removing while iterating would throw
        // ConcurrentModificationException. Every entry of the type goes, so [twitter, facebook,
        // twitter] filtered by "twitter" leaves [facebook].
        ArrayList<LinkedAccount> filteredLinkedAccounts = new ArrayList<>();

        for (LinkedAccount linkedAccount : linkedAccounts) {

            if (!type.equals(linkedAccount.getType())) {

                filteredLinkedAccounts.add(linkedAccount);

            }

        }

        // Replacing the field leaves the earlier list object unchanged.
        this.linkedAccounts = filteredLinkedAccounts;
    }

    @Override
    public void showNetworkProblem() {
        Context context = getActivity();
        if (context != null) {
            UiHelper.showToast(context, context.getString(AppResources.network_error));
        }
    }

    @Override
    public Object getSwitchContext() {
        // Returns a non-cancelable progress dialog as an Object for showSwitchResult to dismiss,
        // or null when detached.
        Context context = getActivity();
        ProgressDialog dialog = null;
        if (context != null) {
            dialog = DialogUtils.createProgressDialog(getActivity(), context.getString(AppResources.progress_message));
            dialog.setCancelable(false);
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void showAccountDetails(Account account) {


        // The auth URL comes from AuthServiceImpl, and the Account is passed on to the web login
        // activity.
        final String authUrl = AuthServiceImpl.buildAuthUrl(true);

        InstagramWebLoginActivity.startForLink(
                getActivity(), authUrl, 3, true, account
        );

    }

    @Override
    public void showSwitchEmpty() {
        instagramNameView.setText("");
        removeLinkedAccount("instagram");

    }

    @Override
    protected void initPresenter(AppComponentGraph graph) {
        // Same component setup as in the other settings fragments, ending with
        // injectLinkedAccountsFragment for this fragment's @Inject fields.
        SettingsComponent.Builder builder = SettingsComponent.builder();
        builder.setAppDependencies(graph);
        builder.setResources(new SettingsPresenterModule(this));
        builder.setSettingsModule(new AppModule2());
        builder.build().injectLinkedAccountsFragment(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The presenter sees each result first. When it reports the result as handled, neither the
        // Twitter client nor the Facebook callback manager receives it.
        if (presenter.handleActivityResult(requestCode, resultCode, data)) return;

        if (this.socialLoginHelper != null) {
            this.socialLoginHelper.getAuthClient().onActivityResult(requestCode, resultCode, data);
        }

        if (this.callbackManager != null) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_linked_accounts, container, false);
        // The arguments are read without a null check, so the fragment must come from newInstance.
        Bundle args = getArguments();
        Account account = (Account) args.getSerializable("arg_account");
        UserAccount userAccount = args.getParcelable("arg_user_account");
        // The field is set before binding, and the unchecked cast relies on newInstance having
        // stored an ArrayList.
        linkedAccounts = (ArrayList<LinkedAccount>) args.getSerializable("arg_linked_accounts");
        bindViews(view, account, userAccount, linkedAccounts);
        // The listeners and the Facebook setup use views found in bindViews, so they run after it.
        setButtonListeners(account);

        setupFacebookLogin();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connecting here and disconnecting in onDestroy ties the presenter to the fragment's
        // lifetime rather than its view's.
        this.presenter.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because injection may not have run.
        if (this.presenter != null) {
            this.presenter.disconnect();
        }
    }
}

/*
 * A settings screen that shows one account's avatar, name, display user id and description.
 * Editing of name and description is allowed only when the account's social id parses to
 * SOCIAL_TYPE_CAS. Button taps go to the injected LinkAccountPresenter, which calls back through
 * the LinkedAccountView methods here to show dialogs, toasts or progress, start other settings
 * activities, or finish the host activity with a result extra. The account data arrives through
 * the arguments bundle built by newInstance and is read back in onCreateView. The dirty flag and
 * the encoded image are shared state: text edits and a successfully decoded picked image mark the
 * form dirty, submitChanges sends the current values to presenter.saveProfile, and showSavedUser
 * clears the flag.
 */
package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.AccountType;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.LinkedAccount;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.AccountTypeParser;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.domainmodule.utils.ImageUtils;
import com.ralsavik.settingsmodule.base.BaseSettingsFragment;
import com.ralsavik.settingsmodule.presenter.LinkAccountPresenter;
import com.ralsavik.settingsmodule.presenter.LinkedAccountView;
import com.ralsavik.settingsmodule.utils.SettingsUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.network.api.StringUtils;
import app.resources.AppResources;
import app.common.settings.Drawables;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.di.settings.AppComponentGraph;
import app.di.settings.SettingsComponent;
import app.di.settings.AppModule2;
import app.di.settings.SettingsPresenterModule;
import app.support.CircleImageCallback;
import app.support.UiHelper;

import java.io.IOException;
import java.util.ArrayList;

import timber.log.Timber;

public class AccountSettingsFragment extends BaseSettingsFragment implements LinkedAccountView {

    private ImageView avatarView;
    private AppCompatEditText nameEdit;
    private AppCompatEditText emailEdit;
    private AppCompatEditText userIdEdit;
    private TextView linkedAccountHint;
    private TextView unlinkButton;
    private TextView editButton, saveButton;
    private TextView linkActionView;
    private TextView deleteButton;
    private TextView emailHint;
    private RelativeLayout socialLinkLayout;
    /**
     * Stays null until a picked image is decoded in handleImageResult. submitChanges passes it to
     * saveProfile as it is, and showLinkedUser posts an AccountChangedEvent only when it is
     * non-null.
     */
    private String imageBase64;

    /**
     * Dirty flag read through isChanged. It is set by the text watcher, which is attached only for
     * CAS accounts, and by handleImageResult. It is cleared in initViews and showSavedUser.
     */
    private boolean changed = false;
    public static final String TAG;
    static {
        // Holds the simple class name, "AccountSettingsFragment".
        TAG = AccountSettingsFragment.class.getSimpleName();
    }
    /**
     * These two fields are package-private so that AccountSettingsFragmentMembersInjector in the
     * same package can assign them. Both stay null until initPresenter has run the injection.
     */
    LinkAccountPresenter presenter;
    Picasso picasso;

    /**
     * アカウント情報の編集画面のインスタンスを生成します.
     * @param account アカウント
     * @param userAccount アカウントのユーザー情報
     * @return 編集画面のインスタンス
     */
    public static AccountSettingsFragment newInstance(@NonNull Account account , @NonNull UserAccount userAccount, Boolean isOnLive) {
        // The three keys must match the ones read in onCreateView. The account goes in as
        // Serializable and the user account as Parcelable, and isOnLive is unboxed by putBoolean,
        // so it must be non-null.
        AccountSettingsFragment fragment = new AccountSettingsFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("arg_account", account);
        arguments.putParcelable("arg_user_account", userAccount);
        arguments.putBoolean("arg_is_on_live", isOnLive);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Passes this fragment to SettingsPresenterModule so the built presenter reports back to this
     * view, then fills presenter and picasso on this instance.
     */
    @Override
    protected void initPresenter(AppComponentGraph graph) {
        // コンポーネントを構築してフィールドを注入
        SettingsComponent.builder()
                .setAppDependencies(graph)
                .setResources(new SettingsPresenterModule(this))
                .setSettingsModule(new AppModule2())
                .build()
                .injectAccountSettingsFragment(this);
    }

    @Override
    public void showAccountRefreshed(Account account) {
        Context activity = this.getActivity();
        // When the fragment is detached there is no context for the dialog or its strings, so
        // nothing is shown.
        if (activity == null) return;

        // The positive button goes on to presenter.deleteAccount. Cancel only closes the
        // dialog.
        DialogUtils.showConfirmDialog(
                activity,
                activity.getString(AppResources.refresh_account_title),
                activity.getString(AppResources.refresh_account_message),
                AppResources.confirm,
                android.R.string.cancel,
                (dialog, which) -> onWithdrawConfirmed(account, dialog, which),
                (dialog, which) -> {}
        );
    }

    /**
     * Only the account is used; the dialog and the pressed button are ignored because the dialog
     * dismisses itself.
     */
    private void onWithdrawConfirmed(Account account, DialogInterface dialog, int which) {
        presenter.deleteAccount(account);
    }

    /**
     * Asks for confirmation under the generic confirm title. The positive button leads to
     * presenter.refreshLinkedAccount through onDeleteConfirmed, and cancel does nothing more.
     */
    @Override
    public void showAccountRemoved(Account account) {
        Context activity = this.getActivity();
        if (activity == null) return;

        DialogUtils.showConfirmDialog(
                activity,
                activity.getString(AppResources.confirm),
                activity.getString(AppResources.remove_account_message),
                AppResources.confirm,
                android.R.string.cancel,
                (dialog, which) -> onDeleteConfirmed(account, dialog, which),
                (dialog, which) -> {}
        );
    }

    private void onDeleteConfirmed(Account account, DialogInterface dialog, int which) {
        presenter.refreshLinkedAccount(account);
    }

    /**
     * Ends the host activity with RESULT_OK and extra_is_deleted set to true, so the caller can
     * tell that the account is gone. It does nothing if the fragment is detached.
     */
    @Override
    public void showNoLinkedAccounts() {
        Activity activity = this.getActivity();
        if (activity == null) return;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_is_deleted", true);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    /**
     * Fills the widgets from the arguments. The avatar is either the default drawable or a
     * circle-cropped image that Picasso loads asynchronously into the view.
     */
    private void bindAccount(Account account, UserAccount userAccount) {
        // アバター
        if (StringUtils.isEmpty(account.getImage_url())) {
            Drawable defaultAvatar = ContextCompat.getDrawable(getActivity(), Drawables.default_avatar);
            this.avatarView.setImageDrawable(defaultAvatar);
        } else {
            RequestCreator creator = picasso.load(account.getImage_url());
            creator.transform(new CircleImageCallback());
            creator.into(this.avatarView);
        }

        // ユーザー情報
        this.nameEdit.setText(account.getName());
        this.userIdEdit.setText(account.getDisplayUserId());
        this.emailEdit.setText(userAccount.getDesc());

        // This same parse is repeated in initViews and bindClickListeners, and all three must
        // agree. A CAS account keeps name and description editable with unlink visible and the
        // link action hidden; any other type locks all three fields and hides unlink and the email
        // hint.
        AccountType accountType = AccountTypeParser.parseAccountType(account.getSocialid());
        if (accountType != AccountType.SOCIAL_TYPE_CAS) {
            this.unlinkButton.setVisibility(View.GONE);
            this.emailEdit.setEnabled(false);
            this.nameEdit.setEnabled(false);
            this.emailHint.setVisibility(View.GONE);
            this.nameEdit.setFocusable(false);
            this.userIdEdit.setFocusable(false);
            this.emailEdit.setFocusable(false);
        } else {
            this.linkActionView.setVisibility(View.GONE);

        }

        // getEmail() must return non-null here. The hint is hidden as soon as the user has any
        // email.
        if (!userAccount.getEmail().isEmpty())  {
            this.linkedAccountHint.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout without attaching it and reads back the three arguments stored by
     * newInstance; getArguments() is expected to be non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ビューの生成
        View rootView = inflater.inflate(LayoutRes.fragment_account_settings, container, false);

        // 引数の取得
        Bundle arguments = getArguments();
        Account account = (Account) arguments.getSerializable("arg_account");
        UserAccount userAccount = arguments.getParcelable("arg_user_account");
        // getBoolean yields false when the key is missing.
        Boolean isOnLive =  arguments.getBoolean("arg_is_on_live");

        initViews(rootView, account, userAccount, isOnLive);

        return rootView;
    }

    // region Initializer

    private void initViews(View rootView, Account account, UserAccount userAccount, Boolean isOnLive) {
        // Every view field has to be looked up before bindClickListeners and bindAccount run,
        // because both dereference these fields.
        this.avatarView = rootView.findViewById(ViewIds.account_image);
        this.nameEdit = rootView.findViewById(ViewIds.name_edit);
        this.userIdEdit = rootView.findViewById(ViewIds.user_id_edit);
        this.emailEdit = rootView.findViewById(ViewIds.email_edit);
        this.saveButton = rootView.findViewById(ViewIds.save_button);
        this.linkedAccountHint = rootView.findViewById(ViewIds.linked_account_hint);
        this.unlinkButton = rootView.findViewById(ViewIds.unlink_button);
        this.editButton = rootView.findViewById(ViewIds.edit_button);
        this.deleteButton = rootView.findViewById(ViewIds.delete_button);
        this.emailHint = rootView.findViewById(ViewIds.email_hint);
        this.socialLinkLayout = rootView.findViewById(ViewIds.social_link_layout);
        this.linkActionView = rootView.findViewById(ViewIds.link_action_view);

        // The floating hints of the three text input layouts are set here from string resources.
        TextInputLayout displayUserIdLayout = rootView.findViewById(ViewIds.display_user_id_layout);
        displayUserIdLayout.setHint(getString(AppResources.hint_display_user_id));
        TextInputLayout nameLayout = rootView.findViewById(ViewIds.name_layout);
        nameLayout.setHint(getString(AppResources.hint_name));
        TextInputLayout emailLayout = rootView.findViewById(ViewIds.email_layout);
        emailLayout.setHint(getString(AppResources.hint_email));

        this.bindClickListeners(account, userAccount);
        this.bindAccount(account, userAccount);

        // While live, the delete button is disabled, so onDeleteClicked cannot fire.
        if (isOnLive) this.deleteButton.setEnabled(false);

        // The watcher is attached after bindAccount, so the setText calls made while binding do
        // not mark the form dirty. The flag is then reset explicitly.
        AccountType accountType = AccountTypeParser.parseAccountType(account.getSocialid());
        if (accountType == AccountType.SOCIAL_TYPE_CAS) {
            this.nameEdit.addTextChangedListener(this.textWatcher);
            this.emailEdit.addTextChangedListener(this.textWatcher);
            this.changed = false;
        }


    }

    /**
     * Text Watcher
     */
    final TextWatcher textWatcher = new TextWatcher() {
        // Only afterTextChanged acts; the other two callbacks are required by the interface and do
        // nothing.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
           // Any edit to name or email marks the form dirty. showSavedUser sets it back to false
           // after a successful save.
           changed = true;
        }


    };

    /**
     * Each lambda captures the account and user account objects from the arguments, so the
     * presenter always receives those same instances rather than the edited text. Only one of the
     * social link row and the link action gets a listener, depending on the parsed account type.
     */
    private void bindClickListeners(Account account, UserAccount userAccount) {
        this.saveButton.setOnClickListener(v -> this.onEditAccountClicked(account, userAccount, v));
        this.unlinkButton.setOnClickListener(v -> this.onSocialLinkClicked(account, v));
        this.deleteButton.setOnClickListener(v -> this.onDeleteClicked(account, v));
        this.editButton.setOnClickListener(v -> this.onPasswordClicked(account, userAccount, v));

        AccountType accountType = AccountTypeParser.parseAccountType(account.getSocialid());
        if (accountType == AccountType.SOCIAL_TYPE_CAS) {
            this.socialLinkLayout.setOnClickListener(v -> this.onSocialLinkRowClicked(v));
        } else {
            this.linkActionView.setOnClickListener(v -> this.onLinkClicked(v));
        }

    }

    // endregion
    // region OnClick event

    private void onEditAccountClicked(Account account, UserAccount userAccount, View clickView) {
        // The save button hands the original account objects to onAccountLinked; the clicked view
        // is unused.
        presenter.onAccountLinked(account, userAccount);
    }

    private void onSocialLinkClicked(Account account, View clickView) {
        // The unlink button forwards the account to onAccountSelected.
        presenter.onAccountSelected(account);
    }

    private void onDeleteClicked(Account account, View view) {
        // The delete button goes through the presenter rather than straight to a dialog; the
        // presenter answers through the show callbacks.
        presenter.notifyAccountRemoved(account);
    }

    private void onPasswordClicked(Account account, UserAccount userAccount, View clickView) {
        // The edit button asks the presenter to load the linked account list, which later arrives
        // in showLinkedAccounts.
        presenter.loadLinkedAccountList(account, userAccount);
    }

    private void onSocialLinkRowClicked(View v) {
        // Reached only for CAS accounts.
        presenter.onLinkingStarted();
    }
    private void onLinkClicked(View v) {
        // Reached only for accounts that are not CAS.
        presenter.loadAccountStatus();
    }
    // endregion

    // region Lifecycle
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call keeps the base class handling of results for other request codes.
        super.onActivityResult(requestCode, resultCode, data);



        // Request code 10 must match the one used in showLinkProgress. changed is set by
        // handleImageResult only when the picked image was decoded.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            this.handleImageResult(data);
        }
    }

    /**
     * Decodes the picked image and converts it to Base64. If decoding returns null, a message is
     * shown and neither the flag nor imageBase64 changes.
     */
    private void handleImageResult(Intent data) {
        // Called only for RESULT_OK, where data is expected to carry the picked content Uri.
        Uri imageUri = data.getData();
        try {
            Bitmap loadedImageBitmap = ImageUtils.loadSampledBitmap(imageUri, this.getActivity());
            if (loadedImageBitmap == null) {
                this.showMessage(this.getResources().getString(AppResources.error_image_load));
                return;
            }

            // The encoded string replaces any earlier pick, so only the most recent image is sent
            // by submitChanges.
            this.imageBase64 = ImageUtils.encodeToBase64(loadedImageBitmap);
            changed = true;

            // アバター画像の切替
            if (StringUtils.isEmpty(imageUri.toString())) {
                Drawable defaultAvatar = ContextCompat.getDrawable(getActivity(), Drawables.default_avatar);
                this.avatarView.setImageDrawable(defaultAvatar);
            } else {
                CircleImageCallback transformation = new CircleImageCallback();
                this.avatarView.setImageBitmap(transformation.transform(loadedImageBitmap));
            }
        } catch (IOException exception) {
            // An IOException is logged and the user is told; the avatar stays as it was.
            Timber.e(exception, "error:" + exception.getMessage());
            this.showMessage(this.getResources().getString(AppResources.error_image_load));
        }
    }

    // endregion

    @Override
    public void showDomainError(ApiError error) {
        // The toast text is built by SettingsUtils from the ApiError and shown only while
        // attached.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            UiHelper.showToast(activity, SettingsUtils.buildErrorMessage(activity, error));
        }
    }

    @Override
    public void showNetworkError() {
        Context context = this.getActivity();
        if (context != null) {
            UiHelper.showToast(context, context.getString(AppResources.error_network));
        }
    }

    /**
     * Refreshes the fields and avatar from the user account returned by a save, then broadcasts
     * it.
     */
    @Override
    public void showSavedUser(UserAccount userAccount) {
        this.nameEdit.setText(userAccount.getName());
        this.emailEdit.setText(userAccount.getDesc());
        // This must follow the setText calls, because on a CAS account those calls fire the text
        // watcher, which sets the flag to true again.
        this.changed = false;
        if (StringUtils.isEmpty(userAccount.getImage())) {
            Drawable defaultAvatar = ContextCompat.getDrawable(getActivity(), Drawables.default_avatar);
            this.avatarView.setImageDrawable(defaultAvatar);
        } else {
            RequestCreator creator = picasso.load(userAccount.getImage());
            creator.transform(new CircleImageCallback());
            creator.into(this.avatarView);
        }

        // Posts the saved user account through AccountChangedEvent.
        AccountChangedEvent.post(userAccount);
    }

    @Override
    public void showAccountSelected(Account account) {
        // Opens the password settings screen for this account.
        SettingsPasswordActivity.start(getActivity(), account);

    }

    @Override
    public void showLinkSuccess(Account account, UserAccount userAccount) {
        // Opens the mail settings screen with both account objects.
        SettingsMailActivity.start(getActivity(), account, userAccount);
    }

    @Override
    public void showLinkError(Throwable error) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The toast shows the fully qualified class name of the error.
            UiHelper.showToast(activity, error.getClass().getName());
        }
    }

    @Override
    public void showLinkedUser(UserAccount userAccount) {
        // Broadcasts only when an image was picked on this screen; afterwards the host finishes
        // with extra_is_updated set to true.
        if (this.imageBase64 != null) AccountChangedEvent.post(userAccount);

        Activity activity = getActivity();
        if(activity != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("extra_is_updated", true);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }

    @Override
    public void showLinkedAccounts(Account account, UserAccount userAccount, ArrayList<LinkedAccount> accountList) {
        // Opens the linked accounts screen with the list loaded by the presenter.
        SettingsLinkedActivity.start(getActivity(), account, userAccount, accountList);
    }

    /**
     * Sends the current name and description text together with imageBase64, which is null when no
     * image was picked, to saveProfile.
     */
    public void submitChanges() {
        String name = this.nameEdit.getText().toString();
        String desc = this.emailEdit.getText().toString();

        presenter.saveProfile(name, desc, imageBase64);
    }

    /**
     * Reports whether the name, the description or the image was changed since the last bind or
     * save.
     */
    public boolean isChanged()  {
        return changed;
    }

    /**
     * Shows a progress dialog that cannot be cancelled and returns it as an opaque token. The
     * presenter is expected to hand it back to showLinkResult; it is null when the fragment is
     * detached.
     */
    @Override
    public Object getLinkContext() {
        ProgressDialog progressDialog = null;
        Context context = this.getActivity();
        if (context != null) {
            progressDialog = DialogUtils.createProgressDialog(getActivity(), context.getString(AppResources.progress_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        return progressDialog;
    }

    @Override
    public void showLinkResult(Object context) {
        // The token must be null or the dialog created by getLinkContext; a null token is ignored.
        ProgressDialog progressDialog = (ProgressDialog) context;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 画像選択ダイアログの表示.
     */
    @Override
    public void showLinkProgress() {
        // 画像の選択を促すアプリの選択UIの表示
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME subtype is accepted by the chooser.
        intent.setType("image/*");

        // Its result returns through onActivityResult under this same request code.
        this.startActivityForResult(intent, 10);
    }

    /**
     * Public so that callers outside the fragment can show a toast; nothing is shown once the
     * fragment is detached.
     */
    public void showMessage(String message) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) UiHelper.showToast(activity, message);
    }
}

/*
 * Shows and edits the live-broadcast settings screen, forwarding every change to an injected
 * presenter and drawing whatever the presenter reports back through the view callbacks.
 * onCreateView reads the two launch flags, looks up all rows, fills them from the presenter and
 * the language store, and then wires one click handler per row. Most checkbox rows go through
 * setCheckField, which stores the new value in the presenter before showing it. Account fetches
 * share one progress dialog that is opened by openProfileEdit and closed by openAccountScreen,
 * onAccountLoadFailed or onResume. When the arguments say a live is running, rows that must not
 * change are disabled and the language and group actions show a toast instead.
 */
package com.ralsavik.settingsmodule.ui;

import timber.log.Timber;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.AccountType;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.settingsmodule.base.BaseSettingsFragment;
import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter;
import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter.CheckLiveSettingsField;
import com.ralsavik.settingsmodule.presenter.LiveSettingsView;
import com.ralsavik.settingsmodule.presenter.LiveSettingsActions;
import com.ralsavik.settingsmodule.widget.CheckableView;
import com.ralsavik.settingsmodule.widget.TextCheckbox;
import com.ralsavik.settingsmodule.widget.TextCheckboxSubtitle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.network.api.AppInfo;
import app.network.api.CommonUtils;
import app.network.api.StringUtils;
import app.support.UiHelper;
import app.support.CircleImageCallback;
import app.resources.AppResources;
import app.core.settings.ArrayRes;
import app.core.settings.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.settings.adapter.TextListAdapter;
import app.di.settings.AppComponentGraph;
import app.di.settings.AppModule2;
import app.di.settings.SettingsComponent;
import app.di.settings.SettingsPresenterModule;
import app.core.settings.language.LanguageStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives calls from the presenter through LiveSettingsView and reports language changes to its
 * host activity through LiveSettingsListener.
 */
public class LiveSettingsFragment extends BaseSettingsFragment implements LiveSettingsView {
  /**
   * Set in onCreateView and released in onDestroyView.
   */
  Unbinder unbinder;
  private LinearLayout nameLayout;
  private TextView nameText;
  private TextView signOutView;
  private TextView blockListView;
  private LinearLayout hashtagLayout;
  private TextView loginIdText;
  private LinearLayout groupLayout;
  private TextView statusText;
  private TextCheckbox reconnectCheckbox;
  private TextCheckbox backgroundLiveCheckbox;
  private TextCheckbox passwordCheckbox;
  private RelativeLayout passwordLayout;
  private TextView titleText;
  private RelativeLayout themeLayout;
  private RelativeLayout qualityLayout;
  private TextView qualityText;
  private TextView labelText;
  private TextView helpView;
  private TextCheckboxSubtitle textToSpeechCheckbox;
  private TextView clearDataView;
  private TextCheckboxSubtitle itemEffectCheckbox;
  private TextCheckboxSubtitle force48kHzCheckbox;
  private TextCheckboxSubtitle unadjustAngleCheckbox;
  private TextView deleteAccountView;
  private TextView reportView;
  private TextView editProfileView;
  private LinearLayout debugUnlockLayout;
  private TextView versionText;
  private RelativeLayout refreshLayout;
  private TextView resetView;
  private TextView inviteView;
  private ImageView avatarImage;
  private ImageView socialIconImage;
  private TextView accountNameText;
  private TextView accountIdText;
  TextCheckbox stereoCheckbox;
  private TextView languageView;
  private TextView contactView;
  LiveSettingsActions presenter;
  /**
   * Maps each key from the label_keys array to its display name from label_names, index for index;
   * refreshLabel looks up the presenter's font size here.
   */
  Map<String, String> labelMap;
  LanguageStore languageStore;
  /**
   * Holds the one progress dialog that openProfileEdit opens, so the account callbacks and
   * onResume can close it.
   */
  private ProgressDialog loadingDialog;
  /**
   * Counts taps on the debug row for the life of the fragment and is never reset, so every tap
   * from the third onward repeats the unlock calls.
   */
  private int debugUnlockCount = 0;
  /**
   * Keeps showThemeDialog from stacking a second theme dialog; the dialog's dismiss listener
   * clears it again.
   */
  private boolean isDialogShowing = false;
  /**
   * Copied from the arguments in onCreateView; true means a live is running and locks several
   * rows.
   */
  private Boolean isOnLive;
  private boolean isGroup;
  /**
   * The open language dialog, kept so that a selection can dismiss it; set back to null when it is
   * dismissed.
   */
  private androidx.appcompat.app.AlertDialog languageDialog;
  /**
   * The host activity, set in onAttach and cleared in onDetach, so calls to it must check for
   * null.
   */
  private LiveSettingsListener listener;
  /**
   * Argument keys read back by onCreateView and setPasswordRowEnabled.
   */
  private final static String ARG_IS_ON_LIVE = "arg_is_on_live";
  private final static String ARG_IS_GROUP = "arg_is_group";

  @Override
  protected void initPresenter(AppComponentGraph graph) {
    // Builds the settings component from the app graph, with a presenter module that is given this
    // fragment as its view, and injects into this fragment.
    SettingsComponent.builder()
        .setAppDependencies(graph)
        .setResources(new SettingsPresenterModule(this))
        .setSettingsModule(new AppModule2())
        .build()
        .injectLiveSettingsFragment(this);
  }

  /**
   * The two flags are stored as primitive booleans in the arguments, so they survive the fragment
   * being recreated and are read back in onCreateView.
   */
  public static LiveSettingsFragment newInstance(Boolean isOnLive, Boolean isGroup) {
    LiveSettingsFragment fragment = new LiveSettingsFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_IS_ON_LIVE, isOnLive);
    args.putBoolean(ARG_IS_GROUP, isGroup);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The host activity must implement LiveSettingsListener; any other host fails at once with a
    // ClassCastException instead of later, when a language change is reported.
    Activity activity = getActivity();
    if (!(activity instanceof LiveSettingsListener)) {
      throw new ClassCastException("Should implement " + LiveSettingsListener.class.getSimpleName());
    }
    listener = (LiveSettingsListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The launch flags are cached in fields because several click handlers need them after
    // creation.
    Boolean isOnLive = getArguments().getBoolean(ARG_IS_ON_LIVE);
    Boolean isGroup = getArguments().getBoolean(ARG_IS_GROUP);
    this.isOnLive = isOnLive;
    this.isGroup = isGroup;
    View fragmentView = inflater.inflate(LayoutRes.fragment_live_settings, container, false);
    unbinder = ButterKnife.bind(this, fragmentView);
    // Views are looked up before the presenter calls and refreshes below, because those steps
    // write into the views found here.
    bindViews(fragmentView, isOnLive);
    presenter.checkInstallTime();
    loadLabels();
    bindClickListeners();
    // The version line starts without its suffix; the suffix appears only once the debug row has
    // been tapped three times.
    setVersionSuffixVisible(false);
    refreshStatusText();

    return fragmentView;
  }

  private void bindViews(View fragmentView, Boolean isOnLive) {
    // Each row is found by id in the inflated layout; the stereo checkbox is the only one the code
    // later treats as possibly null.
    nameLayout = (LinearLayout) fragmentView.findViewById(ViewIds.name_layout);
    nameText = (TextView) fragmentView.findViewById(ViewIds.name_text);
    hashtagLayout = (LinearLayout) fragmentView.findViewById(ViewIds.hashtag_layout);
    loginIdText = (TextView) fragmentView.findViewById(ViewIds.login_id_text);
    groupLayout = (LinearLayout) fragmentView.findViewById(ViewIds.group_layout);
    statusText = (TextView) fragmentView.findViewById(ViewIds.status_text);
    inviteView = (TextView) fragmentView.findViewById(ViewIds.invite_view);
    reconnectCheckbox = (TextCheckbox) fragmentView.findViewById(ViewIds.reconnect_checkbox);
    backgroundLiveCheckbox = (TextCheckbox) fragmentView.findViewById(ViewIds.background_live_checkbox);
    passwordCheckbox = (TextCheckbox) fragmentView.findViewById(ViewIds.password_checkbox);
    passwordLayout = (RelativeLayout) fragmentView.findViewById(ViewIds.password_layout);
    TextView passwordLabel = (TextView) fragmentView.findViewById(ViewIds.password_label_text);
    titleText = (TextView) fragmentView.findViewById(ViewIds.title_text);
    themeLayout = (RelativeLayout) fragmentView.findViewById(ViewIds.theme_layout);
    qualityLayout = (RelativeLayout) fragmentView.findViewById(ViewIds.quality_layout);
    qualityText = (TextView) fragmentView.findViewById(ViewIds.quality_text);
    labelText = (TextView) fragmentView.findViewById(ViewIds.label_text);
    helpView = (TextView) fragmentView.findViewById(ViewIds.help_view);
    textToSpeechCheckbox = (TextCheckboxSubtitle) fragmentView.findViewById(ViewIds.text_to_speech_checkbox);
    clearDataView = (TextView) fragmentView.findViewById(ViewIds.clear_data_view);
    itemEffectCheckbox = (TextCheckboxSubtitle) fragmentView.findViewById(ViewIds.item_effect_checkbox);
    force48kHzCheckbox = (TextCheckboxSubtitle) fragmentView.findViewById(ViewIds.force_48khz_checkbox);
    unadjustAngleCheckbox = (TextCheckboxSubtitle) fragmentView.findViewById(ViewIds.unadjust_angle_checkbox);
    deleteAccountView = (TextView) fragmentView.findViewById(ViewIds.delete_account_view);
    reportView = (TextView) fragmentView.findViewById(ViewIds.report_view);
    signOutView = (TextView) fragmentView.findViewById(ViewIds.sign_out_view);
    blockListView = (TextView) fragmentView.findViewById(ViewIds.block_list_view);
    editProfileView = (TextView) fragmentView.findViewById(ViewIds.edit_profile_view);
    debugUnlockLayout = (LinearLayout) fragmentView.findViewById(ViewIds.debug_unlock_layout);
    versionText = (TextView) fragmentView.findViewById(ViewIds.version_text);
    refreshLayout = (RelativeLayout) fragmentView.findViewById(ViewIds.refresh_layout);
    resetView = (TextView) fragmentView.findViewById(ViewIds.reset_view);
    avatarImage = (ImageView) fragmentView.findViewById(ViewIds.avatar_image);
    socialIconImage = (ImageView) fragmentView.findViewById(ViewIds.social_icon_image);
    accountNameText = (TextView) fragmentView.findViewById(ViewIds.account_name_text);
    accountIdText = (TextView) fragmentView.findViewById(ViewIds.account_id_text);
    stereoCheckbox = (TextCheckbox) fragmentView.findViewById(ViewIds.stereo_checkbox);
    languageView = (TextView) fragmentView.findViewById(ViewIds.language_view);
    contactView = (TextView) fragmentView.findViewById(ViewIds.contact_view);

    // Name, login id, stored options, language and quality are filled in from the presenter and
    // language store before the live-only disabling below.
    refreshLoginId();
    refreshName();
    presenter.loadOptions();
    refreshLanguage();
    // The stereo row stays hidden unless the device manufacturer string matches exactly; the null
    // check covers a layout that lacks the row.
    if ("Sony".equals(Build.MANUFACTURER) && stereoCheckbox != null) {
      stereoCheckbox.setVisibility(View.VISIBLE);
    }
    refreshQuality();

    // During a live these rows are disabled so their settings can't change; the language and group
    // rows stay enabled and show a toast instead when tapped.
    if (isOnLive) {
      refreshLayout.setEnabled(false);
      resetView.setEnabled(false);
      passwordCheckbox.setEnabled(false);
      passwordLayout.setEnabled(false);
      force48kHzCheckbox.setEnabled(false);
      unadjustAngleCheckbox.setEnabled(false);
      deleteAccountView.setEnabled(false);
      reportView.setEnabled(false);
      blockListView.setEnabled(false);
      editProfileView.setEnabled(false);
      debugUnlockLayout.setEnabled(false);
      if (stereoCheckbox != null) {
        stereoCheckbox.setEnabled(false);
      }
      qualityLayout.setEnabled(false);
      qualityText.setEnabled(false);
    }
  }

  private void refreshName() {
    // An empty stored name is replaced by the default-name string formatted with "Android".
    String name = presenter.getMoiMessage();
    if (StringUtils.isEmpty(name)) {
      nameText.setText(getResources().getString(AppResources.default_name, "Android"));
    } else {
      nameText.setText(name);
    }
  }

  private void refreshLoginId() {
    String userId = presenter.getHashtags();

    // Any id shorter than two characters, the empty string included, is shown as the login-empty
    // text.
    if (userId.length() < 2) {
      loginIdText.setText(getResources().getString(AppResources.login_id_empty));
    } else {
      loginIdText.setText(userId);
    }
  }

  public void refreshStatusText() {
    // Public and guarded against a missing presenter, since the host may call it before injection;
    // an empty category title shows the status-empty text.
    if (presenter != null) {
      String status = presenter.getCategoryTitle();

      if (StringUtils.isEmpty(status)) {
        statusText.setText(getResources().getString(AppResources.status_empty));
      } else {
        statusText.setText(status);
      }
    }
  }

  private void refreshQuality() {
    // The stored quality is an index into the quality_names array, so it must lie within that
    // array's bounds.
    int index = presenter.getScreencastQuality();

    String[] qualities = getResources().getStringArray(ArrayRes.quality_names);
    qualityText.setText(qualities[index]);
  }

  private void refreshLanguage() {
    String[] labels = getResources().getStringArray(ArrayRes.language_names);
    List<String> values = languageStore.getLanguages();
    String current = languageStore.getCurrentLanguage();

    // Finds the current language by position in the store's list and shows the label at the same
    // position, so that list must be at least as long as the label array; with no current language
    // the first label is shown.
    if (!StringUtils.isEmpty(current)) {
      for (int i = 0; i < labels.length; i++) {
        if (values.get(i).equals(current)) {
          languageView.setText(labels[i]);
          break;
        }
      }
    } else {
      languageView.setText(labels[0]);
    }
  }

  private void bindClickListeners() {
    contactView.setOnClickListener(this::openContact);
    editProfileView.setOnClickListener(this::openProfileEdit);
    blockListView.setOnClickListener(this::openBlockList);
    // The sign-out row opens the review prompt handled by confirmDeleteAccount, not an account
    // action.
    signOutView.setOnClickListener(this::confirmDeleteAccount);
    reportView.setOnClickListener(this::openReport);
    deleteAccountView.setOnClickListener(this::openDeleteAccount);
    unadjustAngleCheckbox.setOnClickListener(this::confirmUnadjustAngle);
    force48kHzCheckbox.setOnClickListener(this::toggleForce48kHz);
    itemEffectCheckbox.setOnClickListener(this::toggleItemEffect);
    clearDataView.setOnClickListener(this::confirmClearData);
    helpView.setOnClickListener(this::openHelp);
    textToSpeechCheckbox.setOnClickListener(this::toggleTextToSpeech);
    themeLayout.setOnClickListener(this::showThemeDialog);
    qualityLayout.setOnClickListener(this::showQualityDialog);
    passwordCheckbox.setOnClickListener(this::togglePasswordProtect);
    passwordLayout.setOnClickListener(this::openPasswordSettings);
    backgroundLiveCheckbox.setOnClickListener(this::toggleBackgroundLive);
    reconnectCheckbox.setOnClickListener(this::toggleReconnect);
    inviteView.setOnClickListener(this::openInvite);
    hashtagLayout.setOnClickListener(this::openHashtags);
    nameLayout.setOnClickListener(this::editName);
    resetView.setOnClickListener(this::confirmLogout);
    groupLayout.setOnClickListener(this::onGroupClick);
    refreshLayout.setOnClickListener(this::onRefreshClick);
    debugUnlockLayout.setOnClickListener(this::onDebugTap);
    // Only wired when the layout contains a stereo row.
    if (stereoCheckbox != null) {
      stereoCheckbox.setOnClickListener(this::onStereoClick);
    }
    languageView.setOnClickListener(this::showLanguageDialog);
  }

  private void onStereoClick(View view) {
    toggleStereo();
  }

  void toggleStereo() {
    // Flips the stereo setting: for example, an unchecked box stores true in the presenter and
    // then shows a check.
    setCheckField(stereoCheckbox, CheckLiveSettingsField.PREF_STEREO, !stereoCheckbox.isChecked());
  }

  // Debug options unlock after the third tap.
  private void onDebugTap(View view) {
    debugUnlockCount++;
    if (debugUnlockCount >= 3) {
      presenter.showVersionSuffix();
      LiveSettingsVisibility.INSTANCE.setVisible(true);
    }
  }

  private void openInvite(View view) {
    // The invite row asks the presenter to open a group live.
    presenter.openGroupLive();
  }

  private void onRefreshClick(View view) {
    // Disabled until onResume or onAccountLoadFailed turns it back on, so repeated taps can't stack
    // refresh requests.
    refreshLayout.setEnabled(false);
    openProfileEdit(view);
  }

  private void onGroupClick(View view) {
    // Categories stay reachable except when a live is running and it is a group live; for example,
    // on live but not a group still opens them.
    if (!isOnLive || !isGroup) {
      presenter.openCategories();
    } else {
      UiHelper.showToast(getContext(), getString(AppResources.group_disabled_on_live));
    }
  }

  private void confirmUnadjustAngle(View view) {
    Resources res = getResources();
    // The setting changes only through the positive button; the negative button goes to
    // onUnadjustCancelled.
    DialogUtils.showDefaultConfirm(
        getActivity(),
        getResources().getString(AppResources.unadjust_angle_confirm_title),
        res.getString(AppResources.unadjust_angle_confirm_message),
        this::toggleUnadjustAngle,
        this::onUnadjustCancelled
    );
  }

  private void toggleUnadjustAngle(DialogInterface dialog, int which) {
    // Runs on the positive button, so the box flips only after the user confirms.
    setCheckField(
        unadjustAngleCheckbox,
        CheckLiveSettingsField.PREF_UNADJUST_ANGLE,
        !unadjustAngleCheckbox.isChecked()
    );
  }

  private void onUnadjustCancelled(DialogInterface dialog, int which) {
    unadjustAngleCheckbox.setChecked(unadjustAngleCheckbox.isChecked());
  }

  private void openHashtags(View view) {
    // Opens the hashtag screen directly, without going through the presenter.
    HashTagActivity.start(getActivity());
  }

  private void toggleForce48kHz(View view) {
    setCheckField(
        force48kHzCheckbox,
        CheckLiveSettingsField.PREF_FORCE_48KHZ,
        !force48kHzCheckbox.isChecked()
    );
  }

  private void toggleBackgroundLive(View view) {
    // The explanatory alert is shown only when the box is about to be turned on, that is, while it
    // is still unchecked.
    if (!backgroundLiveCheckbox.isChecked()) {
      Dialog dialog = new AlertDialog.Builder(getActivity())
          .setTitle(AppResources.background_live_alert_title)
          .setMessage(AppResources.background_live_alert_message)
          .setPositiveButton(android.R.string.ok, null)
          .create();
      // A failure to show the alert is logged and the toggle below still happens.
      try {
        dialog.show();
      } catch (Exception e) {
        Timber.e(e, "alert background live");
      }
    }
    // Read after the alert, so the new state is the inverse of the box as it was before this tap.
    boolean newState = !backgroundLiveCheckbox.isChecked();
    setCheckField(backgroundLiveCheckbox, CheckLiveSettingsField.PREF_BACKGROUND_LIVE, newState);
  }

  private void toggleReconnect(View view) {
    setCheckField(reconnectCheckbox, CheckLiveSettingsField.PREF_RECONNECT_MODE, !reconnectCheckbox.isChecked());
  }

  private void refreshLabel() {
    // A font size with no entry in labelMap gives null, which is passed straight to the text view.
    labelText.setText(labelMap.get(presenter.getFontSize()));
  }

  private void showLanguageDialog(View view) {
    // Language can't change during a live; the tap only shows a toast.
    if (isOnLive) {
      UiHelper.showToast(getContext(), getString(AppResources.language_disabled_on_live));
      return;
    }

    List<String> languageNames = languageStore.getLanguages();

    String[] languageLabels = getResources().getStringArray(ArrayRes.language_names);
    List<CharSequence> labelItems = new ArrayList<>();
    labelItems.addAll(Arrays.asList(languageLabels));

    String selectedName = languageStore.getCurrentLanguage();
    // The dialog opens with the current language checked, or the first entry when it can't be
    // found.
    int currentIndex = indexOfItem(languageNames, selectedName);

    FragmentActivity activity = getActivity();
    if (activity != null) {
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
      builder.setTitle(AppResources.language_dialog_title);
      // Clearing the field on dismiss keeps applySelectedLanguage from dismissing a dialog that is
      // already gone.
      builder.setOnDismissListener(this::clearLanguageSelection);
      // Tapping an entry applies it at once; there is no separate confirm button.
      builder.setSingleChoiceItems(labelItems.toArray(new String[0]), currentIndex, (d, which) -> onLanguageSelected(languageNames, languageLabels, d, which));
      languageDialog = builder.show();
    }
  }

  private void clearLanguageSelection(DialogInterface dialog) {
    languageDialog = null;
  }

  /**
   * Linear search by equals that returns the first matching position, or 0 when nothing matches,
   * so an unknown value falls back to the first language.
   */
  private int indexOfItem(List<String> values, String value) {
    for (int i = 0; i < values.size(); i++) {
      if (value.equals(values.get(i))) {
        return i;
      }
    }
    return 0;
  }

  private void onLanguageSelected(List<String> languageNames, String[] languageLabels, DialogInterface d, int which) {
    applySelectedLanguage(languageNames, which, languageLabels);
  }

  private void applySelectedLanguage(List<String> languageNames, int index, String[] languageLabels) {
    // The same index selects both the stored name and the shown label, so both lists must line up
    // position for position.
    String selectedName = languageNames.get(index);
    languageView.setText(languageLabels[index]);
    languageStore.setLanguage(selectedName);
    // The country prefix is set up again from the context after the language is stored, so it
    // follows the new language.
    AppInfo.initCountryPrefix(getContext());
    if (languageDialog != null) {
      languageDialog.dismiss();
    }

    // The category is cleared and the status line redrawn from it, so the status shows the empty
    // text until a category is picked again; the host is then told about the change.
    presenter.clearCategory();
    refreshStatusText();
    if (listener != null) {
      listener.onLanguageChanged();
    }
  }

  private void loadLabels() {
    // The map is rebuilt on every call; with no activity it stays empty and refreshLabel shows no
    // label.
    labelMap = new HashMap<>();
    Activity activity = getActivity();
    if (activity != null) {
      String[] labels = activity.getResources().getStringArray(ArrayRes.label_names);
      String[] labelKeys = activity.getResources().getStringArray(ArrayRes.label_keys);
      for (int i = 0; i < labels.length; i++) {
        labelMap.put(labelKeys[i], labels[i]);
      }
    }

    // Called at the end so the label row reflects the stored font size as soon as the map exists.
    refreshLabel();
  }

  private void editName(View view) {
    // Input is limited to 140 characters and starts from the stored name; the negative button does
    // nothing.
    DialogUtils.showInputDialog(
        getActivity(),
        getString(AppResources.name_dialog_title),
        presenter.getMoiMessage(),
        140,
        this::saveName,
        (d, which) -> {
        }
    );
  }

  private void saveName(String value) {
    // The row is redrawn from the presenter after saving, so an empty saved value shows the
    // default name.
    presenter.setMoiMessage(value);
    refreshName();
  }

  private void togglePasswordProtect(View view) {
    // Flips password protection through setCheckField, storing the value before the box shows it.
    setCheckField(
        passwordCheckbox,
        CheckLiveSettingsField.PREF_PASSWORD_PROTECT,
        !passwordCheckbox.isChecked()
    );
  }

  private void saveProtectPassword(String value) {
    // Passes the typed password from the input dialog to the presenter.
    presenter.onProtectPasswordChanged(value);
  }

  private void showQualityDialog(View view) {
    // The list position picked is saved as the quality index, the same index refreshQuality reads
    // back.
    List<String> qualities = Arrays.asList(getResources().getStringArray(ArrayRes.quality_names));
    int currentIndex = presenter.getScreencastQuality();

    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
    builder.setTitle(AppResources.quality_dialog_title);
    builder.setSingleChoiceItems(qualities.toArray(new String[qualities.size()]), currentIndex, (dialog, which) -> onQualitySelected(dialog, which));
    builder.show();
  }

  private void onQualitySelected(DialogInterface dialog, int which) {
    // Saves first and then redraws the row from the presenter before closing the dialog.
    presenter.setScreencastQuality(which);
    refreshQuality();
    dialog.dismiss();
  }

  private void openPasswordSettings(View view) {
    presenter.showProtectPasswordDialog();
  }

  private void confirmLogout(View view) {
    // The reset row asks for confirmation; only the positive button reaches the presenter and the
    // negative button does nothing.
    DialogUtils.showDefaultConfirm(
        getActivity(),
        getResources().getString(AppResources.reset_confirm_title),
        getResources().getString(AppResources.reset_confirm_message),
        this::confirmReset,
        (dialog, which) -> {
        }
    );
  }

  private void confirmReset(DialogInterface dialog, int which) {
    // Positive answer to the reset prompt; resetLiveSettings makes the same presenter call.
    presenter.cancel();
  }

  private void openContact(View view) {
    // The contact row goes to the presenter's support action.
    presenter.openSupport();
  }

  private void showThemeDialog(View view) {
    // Uses the same two arrays as loadLabels, so a chosen position gives a key that labelMap can
    // turn back into its label.
    List<String> colors = Arrays.asList(getResources().getStringArray(ArrayRes.label_keys));
    List<String> colorLabels = Arrays.asList(getResources().getStringArray(ArrayRes.label_names));

    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
    builder.setTitle(AppResources.label_dialog_title);
    builder.setAdapter(new TextListAdapter(getContext(), LayoutRes.item_text_list, colors, colorLabels), (dialog, position) -> this.onThemeSelected(colors, dialog, position));
    builder.setOnDismissListener(dialog -> this.onThemeDialogDismissed(dialog));

    // Only one theme dialog at a time; a second tap while one is open does nothing.
    if (!isDialogShowing) {
      isDialogShowing = true;
      builder.show();
    }
  }

  private void onThemeSelected(List<String> colors, DialogInterface dialog, int position) {
    // The chosen key is stored as the font size and the label row is redrawn from it.
    presenter.setFontSize(colors.get(position));
    refreshLabel();
  }

  private void onThemeDialogDismissed(DialogInterface dialog) {
    isDialogShowing = false;
  }

  private void confirmClearData(View view) {
    // Clearing data asks for confirmation; only the positive button reaches the presenter.
    DialogUtils.showDefaultConfirm(
        getActivity(),
        getString(AppResources.clear_data_confirm_title),
        getString(AppResources.clear_data_confirm_message),
        this::confirmLogoutAction,
        (dialog, which) -> {
        }
    );
  }

  private void confirmLogoutAction(DialogInterface dialog, int which) {
    // Positive answer to the clear-data prompt.
    presenter.registerCompletion();
  }

  private void toggleTextToSpeech(View view) {
    // setCheckField runs first, so the isChecked check below already sees the new state.
    setCheckField(
        textToSpeechCheckbox,
        CheckLiveSettingsField.PREF_TEXT_TO_SPEECH,
        !textToSpeechCheckbox.isChecked()
    );

    // Turning the box on enables text-to-speech in the presenter and turning it off disables it.
    if (textToSpeechCheckbox.isChecked()) {
      presenter.enableTextToSpeech();
    } else {
      presenter.disableTextToSpeech();
    }
  }

  private void openHelp(View view) {
    presenter.openLicense();
  }

  private void toggleItemEffect(View view) {
    setCheckField(
        itemEffectCheckbox,
        CheckLiveSettingsField.PREF_ITEM_EFFECT,
        !itemEffectCheckbox.isChecked()
    );
  }

  private void confirmDeleteAccount(View view) {
    // The positive answer opens the review page through the presenter; the negative answer shows
    // the notice dialog.
    DialogUtils.showConfirmDialog(
        getActivity(),
        getString(AppResources.review_dialog_title),
        getString(AppResources.review_dialog_message),
        AppResources.review_dialog_positive,
        AppResources.review_dialog_negative,
        this::onDeleteConfirmed,
        this::onDeleteCancelled
    );
  }

  private void onDeleteConfirmed(DialogInterface dialog, int which) {
    presenter.openReviewPage();
  }

  private void onDeleteCancelled(DialogInterface dialog, int which) {
    presenter.showNotice();
  }

  private void openDeleteAccount(View view) {
    // The delete-account row hands straight to the presenter.
    presenter.finishToDeleteAccount();
  }

  private void openReport(View view) {
    presenter.showNotice();
  }

  private void openProfileEdit(View view) {
    // "Please wait" while the account is fetched (closed by openAccountScreen or onAccountLoadFailed).
    loadingDialog = DialogUtils.createProgressDialog(getActivity(), getString(AppResources.loading_message));
    loadingDialog.show();
    presenter.loadAccount();
  }

  private void openBlockList(View view) {
    presenter.openNgUsers();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that a language change made after detach doesn't call a host that is gone.
    this.listener = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bindings made in onCreateView.
    unbinder.unbind();
  }

  public void refreshAccountIfReady() {
    // Public entry for the host that asks the presenter for the account only after the account
    // views exist.
    if (accountNameText != null && avatarImage != null) {
      presenter.showAccount();
    }
  }

  public void refreshLoginIfReady() {
    // Public entry for the host that redraws the login id only after injection.
    if (presenter != null) {
      refreshLoginId();
    }
  }

  @Override
  public void setPasswordRowEnabled(boolean enabled) {
    // Reads the live flag from the arguments, so the row stays disabled during a live whatever the
    // presenter asks.
    if (passwordLayout != null && !getArguments().getBoolean(ARG_IS_ON_LIVE)) {
      passwordLayout.setEnabled(enabled);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Closes the progress dialog of an account fetch (openProfileEdit), should it still be up.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }

    // Undoes the lock set by onRefreshClick, so the refresh row can be tapped again after
    // returning to the screen.
    if (refreshLayout != null) {
      refreshLayout.setEnabled(true);
    }

    // Asks for the account on every resume, so the header is redrawn after returning from other
    // screens.
    presenter.showAccount();
  }

  @Override
  public void uncheckTextToSpeech() {
    // Lets the presenter turn the text-to-speech box off without storing a value through
    // setCheckField.
    if (textToSpeechCheckbox != null) {
      textToSpeechCheckbox.setChecked(false);
    }
  }

  @Override
  public void showLiveAccount(Account item) {
    // An empty image URL shows the bundled default avatar; otherwise Picasso loads the URL with a
    // circle transform into the avatar view.
    if (StringUtils.isEmpty(item.getImage_url())) {
      Drawable drawable = ContextCompat.getDrawable(getActivity(), DrawableRes.default_avatar);
      avatarImage.setImageDrawable(drawable);
    } else {
      RequestCreator request = Picasso.get().load(item.getImage_url());
      request.transform(new CircleImageCallback());
      request.into(avatarImage);
    }

    accountNameText.setText(item.getName());
    accountIdText.setText(item.getDisplayUserId());
    int socialType = item.getSocialType();
    // -1 marks a social type with no matching icon; in that case the icon view is left as it was.
    int socialIconResId = -1;
    if (socialType == AccountType.SOCIAL_TYPE_CAS.getId()) {
      socialIconResId = DrawableRes.ic_social_cas;
    } else if (socialType == AccountType.SOCIAL_TYPE_FACEBOOK.getId()) {
      socialIconResId = DrawableRes.ic_social_facebook;
    } else if (socialType == AccountType.SOCIAL_TYPE_TWITTER.getId()) {
      socialIconResId = DrawableRes.ic_social_twitter;
    } else if (socialType == AccountType.SOCIAL_TYPE_INSTAGRAM.getId()) {
      socialIconResId = DrawableRes.ic_social_instagram;
    }

    if (socialIconResId != -1) {
      socialIconImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), socialIconResId));
    }
  }

  public void resetLiveSettings() {
    // Public entry for the host; does nothing before the presenter is injected.
    if (presenter != null) {
      presenter.cancel();
    }
  }

  @Override
  public void showProtectPassword(String password) {
    // The password is shown in the title row; the null check covers a call before the views are
    // found.
    if (titleText != null) {
      titleText.setText(password);
    }
  }

  @Override
  public void openWebPage(String url) {
    // Web pages open in the settings web screen with the URL given by the presenter.
    SettingsWebActivity.start(getActivity(), url);
  }

  @Override
  public void openLicense() {
    // Opens a fixed license page in the same settings web screen.
    SettingsWebActivity.start(getActivity(), "https://service.example/indexlicense.php");
  }

  @Override
  public void showReviewRow() {
    // The review row is hidden by default and shown only when the presenter asks for it.
    if (signOutView != null) {
      signOutView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void finishAfterDataCleared() {
    // Each finishing path sets its own result code on the activity before closing it.
    Activity activity = getActivity();
    if (activity != null) {
      activity.setResult(12);
      activity.finish();
    }
  }

  @Override
  public void finishToDeleteAccount() {
    Activity activity = getActivity();
    // Same finish as finishAfterDataCleared but with a different result code.
    if (activity != null) {
      activity.setResult(11);
      activity.finish();
    }
  }

  @Override
  public void uncheckPasswordProtect() {
    if (passwordCheckbox != null) {
      passwordCheckbox.setChecked(false);
    }
  }

  @Override
  public void openSupportPage(String url) {
    SettingsWebActivity.start(getActivity(), url);
  }

  @Override
  public void openNgUsers() {
    // The blocked-users screen opens only while the fragment is attached to an activity.
    FragmentActivity activity = getActivity();
    if (activity != null) {
      SettingsNgUsersActivity.start(activity);
    }
  }

  @Override
  public void openViewerApp() {
    // Tries three ways in turn: the viewer's first entry class if the package is installed, its
    // main screen if that throws, and a browser redirect if both fail.
    PackageManager pm = getActivity().getPackageManager();
    try {
      pm.getApplicationInfo("com.ralsavik.TCViewer", 0);
      Intent intent = new Intent();
      intent.setClassName("com.ralsavik.TCViewer", "com.ralsavik.TCViewer.TCViewerApp");
      startActivity(intent);
    } catch (Exception e) {
      // Reached when the package lookup throws because the app isn't installed, or when the first
      // launch throws.
      try {
        Intent intent = new Intent();
        intent.setClassName("com.ralsavik.TCViewer", "com.ralsavik.TCViewer.ui.main.MainActivity");
        startActivity(intent);
      } catch (Exception e2) {
        // The redirect URL carries the app name, this app's version name and the Android device
        // tag.
        String redirectUrl = "http://" + AppInfo.host + "/mredirect.php?app=" + AppInfo.appName + "&ver=" + CommonUtils.getAppVersionName(getActivity()) + "&dev=Android";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(redirectUrl));
        startActivity(intent);
      }
    }
  }

  @Override
  public void openAccountLivePage(String socialId) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // An explicit component inside this app's own package is started with a page path; for
    // example, a socialId of "abc" gives the path "/abc/accountlive".
    intent.setClassName(getActivity().getPackageName(), "com.ralsavik.TCLive.InformationViewController");
    intent.putExtra("page", "/" + socialId + "/accountlive");
    startActivity(intent);
  }

  @Override
  public void openAccountScreen(Account item, UserAccount userAccount) {
    // The account is here: the progress dialog of its fetch closes as its screen opens.
    loadingDialog.dismiss();

    SettingsAccountActivity.start(getActivity(), item, userAccount, this.isOnLive);
  }

  @Override
  public void openReviewPage() {
    // The same redirect as in openViewerApp, with review=1 added.
    String redirectUrl = "http://" + AppInfo.host + "/mredirect.php?app=" + AppInfo.appName + "&ver=" + CommonUtils.getAppVersionName(getActivity()) + "&dev=Android&review=1";

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(redirectUrl));
    startActivity(intent);
  }

  @Override
  public void showProtectPasswordDialog(String password) {
    // Both the negative button and a cancel reach cancelNicknameEdit, so the presenter (resetPasswordProtect) hears about
    // every exit that doesn't save.
    DialogUtils.showInputDialogWithLimit(
        getActivity(),
        getString(AppResources.nickname_dialog_title),
        password,
        24,
        this::saveProtectPassword,
        this::cancelDialog,
        true
    ).setOnCancelListener(this::onCancelDialog);
  }

  /**
   * Negative button of the password dialog.
   */
  private void cancelDialog(DialogInterface dialogInterface, int i) {
    presenter.resetPasswordProtect();
  }

  /**
   * Cancel of the password dialog, for example by the back key or a tap outside it.
   */
  private void onCancelDialog(DialogInterface dialog) {
    presenter.resetPasswordProtect();
  }

  @Override
  public void showNotice() {
    // The notice dialog is shown only while attached; the report row and the review prompt's
    // negative answer both end here.
    FragmentActivity activity = getActivity();
    if (activity != null) {
      DialogUtils.showAlert(activity, getString(AppResources.notice_title), getString(AppResources.notice_message));
    }
  }

  @Override
  public void setVersionSuffixVisible(boolean withSuffix) {
    // The version is read from the context, and the fixed suffix string is appended after " - "
    // when asked; nothing happens while detached.
    Context context = getActivity();
    if (context != null) {
      String version = CommonUtils.getNumericVersion(context);

      if (withSuffix) {
        version += " - " + context.getString(AppResources.version_suffix);
      }

      versionText.setText(version);
    }
  }

  @Override
  public void onAccountLoadFailed() {
    // The account could not be fetched: its progress dialog closes.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
    if (refreshLayout != null) {
      refreshLayout.setEnabled(true);
    }
  }

  @Override
  public void showLiveFields(List<LiveSettingsPresenter.CheckLiveSettingsField> fields) {
    // Applied in list order; fields not in the list are left as they are.
    for (LiveSettingsPresenter.CheckLiveSettingsField field : fields) {
      applyCheckField(field);
    }
  }

  @Override
  public void openCategories() {
    // The categories screen gets the live flag, so it can apply the same restrictions.
    LiveSettingsCategoryActivity.Launcher.start(getActivity(), isOnLive);
  }

  private void applyCheckField(CheckLiveSettingsField field) {
    // Each field named by the presenter only checks its box; nothing here unchecks a box or stores
    // a value.
    switch (field) {
      case PREF_RECONNECT_MODE:
        reconnectCheckbox.setChecked(true);
        break;
      case PREF_BACKGROUND_LIVE:
        backgroundLiveCheckbox.setChecked(true);
        break;
      case PREF_PASSWORD_PROTECT:
        passwordCheckbox.setChecked(true);
        break;
      case PREF_TEXT_TO_SPEECH:
        textToSpeechCheckbox.setChecked(true);
        break;
      case PREF_ITEM_EFFECT:
        itemEffectCheckbox.setChecked(true);
        break;
      case PREF_FORCE_48KHZ:
        force48kHzCheckbox.setChecked(true);
        break;
      case PREF_UNADJUST_ANGLE:
        unadjustAngleCheckbox.setChecked(true);
        break;
      case PREF_STEREO:
        if (stereoCheckbox != null) {
          stereoCheckbox.setChecked(true);
        }
        break;
      default:
        break;
    }
  }

  private void setCheckField(CheckableView checkable, CheckLiveSettingsField key, boolean value) {
    // The presenter is updated before the box, so the stored value and the shown state both follow
    // the value passed in.
    presenter.setCheckLiveSetting(key, value);
    checkable.setChecked(value);
  }

  /**
   * The host activity must implement this; onAttach checks it, and onLanguageChanged is called
   * after a new language has been stored.
   */
  public interface LiveSettingsListener {
    void onLanguageChanged();
  }
}

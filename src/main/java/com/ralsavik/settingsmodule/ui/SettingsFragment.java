/*
 * Drives a settings screen as the view half of a presenter pair. It inflates the layout, caches
 * its widgets, wires each row to a presenter call, and redraws whatever the presenter sends back
 * through the SettingsView callbacks. initPresenter builds a component that injects the presenter,
 * language store and event bus. The checkbox rows share one list that pairs each widget with a
 * presenter field, and every toggle goes through it. A billing helper is created on each resume
 * and disposed on each pause; its setup starts an inventory query, and each product it returns is
 * passed to the presenter for verification.
 */
package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.domainmodule.utils.DomainSearchSuggestionProvider;
import com.ralsavik.domainmodule.utils.OverlayLauncher;
import com.ralsavik.login.ui.LoginActivity;
import com.ralsavik.login.ui.TermsActivity;
import com.ralsavik.TCViewer.ui.setting.NotificationSettingsActivity;
import com.ralsavik.settingsmodule.base.BaseSettingsFragment;
import com.ralsavik.settingsmodule.presenter.SettingsContract;
import com.ralsavik.settingsmodule.presenter.SettingsPresenter;
import com.ralsavik.settingsmodule.presenter.SettingsView;
import com.ralsavik.settingsmodule.utils.TtsManager;
import com.ralsavik.settingsmodule.utils.iab.IabHelper;
import com.ralsavik.settingsmodule.utils.iab.IabProduct;
import com.ralsavik.settingsmodule.utils.iab.IabResult;
import com.ralsavik.settingsmodule.utils.iab.Inventory;
import com.ralsavik.settingsmodule.widget.AccountItemView;
import com.ralsavik.settingsmodule.widget.CheckableView;
import com.ralsavik.settingsmodule.widget.TextCheckbox;
import com.ralsavik.settingsmodule.widget.TextCheckboxSubtitle;

import app.network.api.AppInfo;
import app.network.api.CommonUtils;
import app.network.api.StringUtils;
import app.core.settings.AppArrays;
import app.resources.AppIds;
import app.resources.AppResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.settings.adapter.TextListAdapter;
import app.di.settings.AppComponentGraph;
import app.di.settings.AppModule2;
import app.di.settings.SettingsComponent;
import app.di.settings.SettingsPresenterModule;
import app.core.settings.language.LanguageStore;
import app.core.settings.data.PointInfo;
import app.support.UiHelper;
import bolts.Task;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseSettingsFragment implements SettingsView {
    /**
     * Argument key for the live flag. onCreateView, showAccountUpdated and showAccounts read it,
     * and each read falls back to false when the key is absent.
     */
    private static final String KEY_IS_ON_LIVE = "key_is_on_live";

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Injected through initPresenter. loadInitialState and every click handler call it, so
     * injection has to be done before onCreateView runs.
     */
    @Inject
    SettingsContract presenter;

    /**
     * Supplies the language keys. These are matched by index against the AppArrays.languages label
     * array in refreshLanguageLabel and showLanguageDialog, so the two lists have to stay in the
     * same order.
     */
    @Inject
    LanguageStore languageStore;

    /**
     * Although this field is injected, onCreateView overwrites it with EventBus.getDefault()
     * before registering. Registration and unregistration therefore both use the default bus.
     */
    @Inject
    EventBus eventBus;

    private TextView accountSwitchView;
    private TextView clearHistoryView;
    private TextView deleteAccountView;
    private TextView liveTitleView;
    private TextView liveSubtitleView;
    private TextView notificationView;
    private TextView loginView;
    private TextView titleView;
    private TextView hideNoticeView;
    private TextView liveOnlyView;
    private TextView helpView;
    private TextCheckbox secretWordsCheckbox;
    private TextCheckboxSubtitle dimScreenCheckbox;
    private TextView languageValueView;
    private TextView qualityOnValueView;
    private TextView qualityOffValueView;
    private TextView languageSelectView;
    private TextView versionView;
    private TextView feedbackView;
    private TextView versionNoticeView;
    private TextCheckboxSubtitle itemAnimationCheckbox;
    private TextCheckboxSubtitle postTwitterCheckbox;
    private TextCheckboxSubtitle textToSpeechCheckbox;
    private TextView pointPurchaseView;
    private TextCheckbox neverRememberCheckbox;
    private TextView purchaseView;
    private TextView logoutView;
    private LinearLayout onLayout;
    private LinearLayout offLayout;
    private LinearLayout twitterLayout;
    private LinearLayout notificationLayout;
    private LinearLayout liveAccountLayout;
    private LinearLayout accountListLayout;
    private LinearLayout languageLayout;
    private View liveDivider;
    private View accountDivider;

    /**
     * Pairs each checkable widget with the presenter field it writes. bindViews clears and refills
     * it, so rebuilding the view does not stack duplicate pairs. bindCheckboxClicks then gives
     * each pair its own listener.
     */
    private List<Pair<CheckableView, SettingsPresenter.CheckSettingsField>> checkboxBindings = new ArrayList<>();
    /**
     * Maps SKU to price text, both taken from resource arrays. It is null until loadIabPrices
     * runs, so anything that reads it, such as refreshLanguageValue, must come later.
     */
    private Map<String, String> iabPriceMap;
    /**
     * Non-null only from onResume until onPause, or until setup reports response 3. The listeners
     * check for null so they ignore results that arrive after the helper has been dropped.
     */
    private IabHelper billingHelper;
    /**
     * The last language dialog shown. It is kept so applyLanguage can dismiss it once a choice has
     * been applied.
     */
    private AlertDialog languageDialog;
    /**
     * The host activity, set in onAttach and cleared in onDetach. applyLanguage notifies it after
     * the language changes.
     */
    private RefreshListener refreshListener;

    public SettingsFragment() {
    }

    /**
     * Keeps the flag in the fragment arguments, which the framework restores when it recreates the
     * fragment. When the flag is true, notificationView and feedbackView start disabled and the
     * rows built in showAccounts are disabled too.
     */
    public static SettingsFragment newInstance(boolean isOnLive) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_ON_LIVE, isOnLive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.fragmentSettings, container, false);
        // Needs arguments to be present, as newInstance sets them, because getArguments() is
        // dereferenced directly.
        bindViews(view, getArguments().getBoolean(KEY_IS_ON_LIVE, false));
        bindAllClicks();
        // Has to run after both binding steps, because the presenter callbacks it triggers write
        // straight into the cached view fields.
        loadInitialState();
        eventBus = EventBus.getDefault();
        // Paired with unregister in onDestroyView, so account-change events only arrive while the
        // views that onEventMainThread touches still exist.
        eventBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the presenter from pushing results into views that are being torn down.
        presenter.disposeSubscriptions();
        eventBus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment no longer points at an activity it has left.
        refreshListener = null;
    }

    @Override
    protected void initPresenter(AppComponentGraph graph) {
        // Builds the settings component from the app graph. The component gets a
        // SettingsPresenterModule that wraps this fragment, so the presenter can call back into it
        // as the view, plus an AppModule2. It then injects the @Inject fields declared above.
        SettingsComponent.builder()
                .setAppDependencies(graph)
                .setResources(new SettingsPresenterModule(this))
                .setSettingsModule(new AppModule2())
                .build()
                .injectSettingsFragment(this);
    }

    /**
     * Each cast has to match the widget type that the layout declares for that id. After lookup,
     * it refills the checkbox pairs and then applies the version-based and live-based adjustments.
     */
    private void bindViews(View v, final boolean isOnLive) {
        liveTitleView = (TextView) v.findViewById(ViewIds.liveTitle);
        liveSubtitleView = (TextView) v.findViewById(ViewIds.liveSubtitle);
        notificationView = (TextView) v.findViewById(ViewIds.notification);
        loginView = (TextView) v.findViewById(ViewIds.login);
        titleView = (TextView) v.findViewById(android.R.id.title);
        helpView = (TextView) v.findViewById(ViewIds.help);
        secretWordsCheckbox = (TextCheckbox) v.findViewById(ViewIds.secretWords);
        dimScreenCheckbox = (TextCheckboxSubtitle) v.findViewById(ViewIds.dimScreen);
        twitterLayout = (LinearLayout) v.findViewById(ViewIds.twitterLayout);
        onLayout = (LinearLayout) v.findViewById(ViewIds.onLayout);
        offLayout = (LinearLayout) v.findViewById(ViewIds.offLayout);
        postTwitterCheckbox = (TextCheckboxSubtitle) v.findViewById(ViewIds.postTwitter);
        itemAnimationCheckbox = (TextCheckboxSubtitle) v.findViewById(ViewIds.itemAnimation);
        textToSpeechCheckbox = (TextCheckboxSubtitle) v.findViewById(ViewIds.textToSpeech);
        pointPurchaseView = (TextView) v.findViewById(ViewIds.pointPurchase);
        neverRememberCheckbox = (TextCheckbox) v.findViewById(ViewIds.neverRememberHistory);
        logoutView = (TextView) v.findViewById(ViewIds.logout);

        accountSwitchView = (TextView) v.findViewById(ViewIds.accountSwitch);
        liveOnlyView = (TextView) v.findViewById(ViewIds.liveOnly);
        clearHistoryView = (TextView) v.findViewById(ViewIds.clearHistory);
        languageValueView = (TextView) v.findViewById(ViewIds.languageValue);
        qualityOnValueView = (TextView) v.findViewById(ViewIds.qualityOnValue);
        qualityOffValueView = (TextView) v.findViewById(ViewIds.qualityOffValue);
        deleteAccountView = (TextView) v.findViewById(ViewIds.deleteAccount);
        languageLayout = (LinearLayout) v.findViewById(ViewIds.languageLayout);
        versionView = (TextView) v.findViewById(ViewIds.version);
        versionNoticeView = (TextView) v.findViewById(ViewIds.versionNotice);
        feedbackView = (TextView) v.findViewById(ViewIds.feedback);
        notificationLayout = (LinearLayout) v.findViewById(ViewIds.notificationLayout);
        purchaseView = (TextView) v.findViewById(ViewIds.purchase);
        accountListLayout = (LinearLayout) v.findViewById(ViewIds.accountList);
        liveAccountLayout = (LinearLayout) v.findViewById(ViewIds.liveAccountList);

        accountDivider = v.findViewById(ViewIds.accountDivider);
        liveDivider = v.findViewById(ViewIds.liveDivider);

        hideNoticeView = (TextView) v.findViewById(ViewIds.hideNotice);

        languageSelectView = (TextView) v.findViewById(ViewIds.languageSelect);

        // Clearing first means the list holds exactly the six pairs added below, no matter how
        // many times the view is created.
        checkboxBindings.clear();
        checkboxBindings.add(Pair.create(secretWordsCheckbox, SettingsPresenter.CheckSettingsField.PREF_SECRETWORDS));
        checkboxBindings.add(Pair.create(dimScreenCheckbox, SettingsPresenter.CheckSettingsField.PREF_DIMSCREEN));
        checkboxBindings.add(Pair.create(postTwitterCheckbox, SettingsPresenter.CheckSettingsField.PREF_POSTTWITTER));
        checkboxBindings.add(Pair.create(textToSpeechCheckbox, SettingsPresenter.CheckSettingsField.PREF_TEXTTOSPEECH));
        checkboxBindings.add(Pair.create(neverRememberCheckbox, SettingsPresenter.CheckSettingsField.PREF_NEVER_REMEMBER_HISTORY));
        checkboxBindings.add(Pair.create(itemAnimationCheckbox, SettingsPresenter.CheckSettingsField.PREF_ITEM_ANIMATION));

        // JELLY_BEAN_MR1 is API level 17. From that level up the dim-screen row is hidden, and
        // below it the row stays visible and keeps its binding.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dimScreenCheckbox.setVisibility(View.GONE);
        }

        // Their click listeners are still attached later, but Android does not deliver onClick to
        // a disabled view, so these rows do nothing while the flag is set.
        if(isOnLive) {
            notificationView.setEnabled(false);
            feedbackView.setEnabled(false);
        }
    }

    /**
     * Each row's action comes from this pairing alone, not from the field names. For example,
     * tapping pointPurchaseView asks to clear search history, notificationView logs out,
     * feedbackView opens login and languageLayout reports a version tap.
     */
    private void bindAllClicks() {
        bindTextClicks();
        pointPurchaseView.setOnClickListener(this::onClearSearchHistoryClick);
        notificationLayout.setOnClickListener(this::onPointsClick);
        twitterLayout.setOnClickListener(this::showPurchaseSelectDialog);
        onLayout.setOnClickListener(this::onOnQualityClick);
        offLayout.setOnClickListener(this::onOffQualityClick);
        purchaseView.setOnClickListener(this::onPurchaseClick);
        helpView.setOnClickListener(this::onPushTimesClick);
        liveOnlyView.setOnClickListener(this::onRateAppClick);
        notificationView.setOnClickListener(this::onLogoutClick);
        loginView.setOnClickListener(this::onLoginClick);
        feedbackView.setOnClickListener(this::onAddAccountClick);
        liveTitleView.setOnClickListener(this::onNgUsersClick);
        liveSubtitleView.setOnClickListener(this::onLiveSubtitleClick);
        languageLayout.setOnClickListener(this::onVersionClick);
        hideNoticeView.setOnClickListener(this::onNotificationSettingsClick);
        languageSelectView.setOnClickListener(this::showLanguageDialog);
        // Runs last so it can iterate checkboxBindings, which bindViews has already filled.
        bindCheckboxClicks();
    }

    private void bindTextClicks() {
        accountSwitchView.setOnClickListener((v) -> onSupportClick(v));
        clearHistoryView.setOnClickListener((v) -> onTermsClick(v));
        deleteAccountView.setOnClickListener((v) -> onAttributionsClick(v));
        logoutView.setOnClickListener((v) -> onBroadcastClick(v));
    }

    /**
     * Each lambda captures its own pair, so a tap always reports the field bound to that widget.
     */
    private void bindCheckboxClicks() {
        for(final Pair<CheckableView, SettingsPresenter.CheckSettingsField> binding : checkboxBindings) {
            final CheckableView v = binding.first;
            ((View) v).setOnClickListener(view -> onCheckboxRowClick(v, binding, view));
        }
    }

    private void onCheckboxRowClick(CheckableView v, Pair<CheckableView, SettingsPresenter.CheckSettingsField> binding, View view) {
        // The order matters here: toggle first, then save the new state, then let
        // onCheckboxClicked read it. For example, a checked secret-words box that is tapped
        // becomes unchecked, PREF_SECRETWORDS is saved as false, and then the confirm dialog
        // opens.
        v.setChecked(!v.isChecked());
        presenter.setCheckSettingsField(binding.second, v.isChecked());
        onCheckboxClicked(view);
    }

    /**
     * Only ever checks a box and never unchecks one, so a field missing from the presenter's list
     * keeps whatever state it already had.
     */
    private void setCheckboxChecked(SettingsPresenter.CheckSettingsField field) {
        switch (field) {
            case PREF_SECRETWORDS:
                secretWordsCheckbox.setChecked(true); break;
            case PREF_ITEM_ANIMATION:
                itemAnimationCheckbox.setChecked(true); break;
            case PREF_DIMSCREEN:
                dimScreenCheckbox.setChecked(true); break;
            case PREF_POSTTWITTER:
                postTwitterCheckbox.setChecked(true); break;
            case PREF_TEXTTOSPEECH:
                textToSpeechCheckbox.setChecked(true); break;
            case PREF_NEVER_REMEMBER_HISTORY:
                neverRememberCheckbox.setChecked(true); break;
        }
    }

    private void onSupportClick(View v) {
        presenter.openSupportPage();
    }

    private void onTermsClick(View v) {
        presenter.openTerms();
    }

    private void onAttributionsClick(View v) {
        presenter.openAttributionPage();
    }

    private void onBroadcastClick(View v) {
        presenter.openBroadcastScreen();
    }

    private void onNotificationSettingsClick(View v) {
        presenter.openNotificationSettings();
    }

    private void onNgUsersClick(View v) {
        presenter.openNgUsers();
    }

    private void onPointsClick(View v) {
        presenter.openPointsPage();
    }

    private void onClearSearchHistoryClick(View v) {
        presenter.confirmClearSearchHistory();
    }

    private void onLogoutClick(View v) {
        presenter.logout();
    }

    private void onRateAppClick(View v) {
        presenter.showReviewPrompt();
    }

    private void onLoginClick(View v) {
        presenter.openLogin();
    }

    private void onLiveSubtitleClick(View v) {
        presenter.openGroupLivePage();
    }

    /**
     * Goes to the same presenter call as onLoginClick, so both rows open login.
     */
    private void onAddAccountClick(View v) {
        presenter.openLogin();
    }

    private void onPushTimesClick(View v) {
        presenter.loadTimes();
    }

    private void onVersionClick(View v) {
        presenter.onVersionTapped();
    }

    /**
     * true selects the mobile playback setting; onOffQualityClick passes false for the Wi-Fi
     * setting.
     */
    private void onOnQualityClick(View v) {
        showQualityDialog(true);
    }

    private void onOffQualityClick(View v) {
        showQualityDialog(false);
    }

    /**
     * Runs after the generic toggle has already been applied, and each id check is independent.
     * When the secret-words box is unchecked and no activity is attached, the else branch saves
     * false straight away without asking.
     */
    private void onCheckboxClicked(View view) {
        if(view.getId() == ViewIds.postTwitter) {
            presenter.setPostToTwitter(postTwitterCheckbox.isChecked());
        }
        if(view.getId() == ViewIds.textToSpeech) {
            presenter.setTextToSpeechEnabled(textToSpeechCheckbox.isChecked());
        }
        // Unchecking secret words needs a confirmation, while checking it syncs at once. The box
        // has already been toggled off, so cancelling or declining flips it back to checked
        // through revertSecretWordsToggle.
        if(view.getId() == ViewIds.secretWords) {
            Context context = getActivity();
            if(!secretWordsCheckbox.isChecked() && context != null) {
                DialogUtils
                        .showDefaultConfirm(context,
                                context.getString(AppResources.secretWordsConfirmTitle),
                                context.getString(AppResources.secretWordsConfirmMessage),
                                (dialog, which) -> saveSecretWordsChecked(dialog, which),
                                (dialog, which) -> dismissDialogCancel(dialog, which))
                        .setOnCancelListener(dialog -> onDialogCancelled(dialog));
            }
            else {
                presenter.setSecretWords(secretWordsCheckbox.isChecked());
            }
        }
    }

    /**
     * Finds where the current mode sits in the values array so the dialog can preselect it,
     * because the labels run parallel to those values. For example, with values {0,1,2} and a
     * current mode of 2, item 2 is preselected. If the current mode is not in the array, item 0 is
     * preselected.
     */
    private void showQualityDialog(boolean onLive) {
        int current = onLive ? presenter.getMobilePlaybackMode() : presenter.getWifiPlaybackMode();
        int[] selectedIndexes = presenter.getPlaybackModeValues();
        String[] optionLabels = presenter.getLabels();
        int selectedInd = 0;
        for (int i = 0; i < selectedIndexes.length; i++) {
            if(selectedIndexes[i] == current) {
                selectedInd = i;
                break;
            }
        }
        AlertDialog.Builder builder;
        Activity activity = getActivity();
        // Returns before the layout is disabled, so a missing activity cannot leave the row
        // disabled with no dialog to re-enable it.
        if(activity == null) return;
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(onLive ? AppResources.qualityOnTitle : AppResources.qualityOffTitle);
        // Also fires when onQualityChosen dismisses the dialog, so the row is re-enabled on every
        // way out.
        builder.setOnDismissListener(dialog -> enableQualityLayout(onLive, dialog));
        builder.setSingleChoiceItems(
                optionLabels, selectedInd, (dialog, which) -> onQualityChosen(onLive, selectedIndexes, dialog, which)
        );
        // Disables the row while the dialog is open, so a second tap cannot stack another dialog
        // on top.
        if(onLive) {
            onLayout.setEnabled(false);
        }
        else {
            offLayout.setEnabled(false);
        }
        builder.show();
    }

    private void enableQualityLayout(boolean onLive, DialogInterface dialog) {
        if(onLive) {
            onLayout.setEnabled(true);
        }
        else {
            offLayout.setEnabled(true);
        }
    }

    /**
     * which indexes the labels, and the same index picks the stored value. Picking item 1 stores
     * selectedIndexes[1]. It then refreshes the matching label and dismisses, which triggers
     * enableQualityLayout.
     */
    private void onQualityChosen(boolean onLive, int[] selectedIndexes, DialogInterface dialog, int which) {
        if(onLive) {
            presenter.setMobilePlaybackMode(selectedIndexes[which]);
            refreshOnQualityValue();
        }
        else {
            presenter.setWifiPlaybackMode(selectedIndexes[which]);
            refreshOffQualityValue();
        }
        dialog.dismiss();
    }

    /**
     * Serves as the dismiss listener of the language dialog, so closing that dialog re-enables
     * onLayout.
     */
    private void enableOnQuality(DialogInterface dialog) {
        onLayout.setEnabled(true);
    }

    private void onPurchaseClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Activity activity = getActivity();
        if(activity != null) {
            // Targets the activity by class name inside this app's own package, so no compile-time
            // reference to that class is needed.
            intent.setClassName(activity.getPackageName(), "com.ralsavik.TCViewer.ui.setting.PointPurchaseActivity");
            startActivity(intent);
        }
    }

    /**
     * loadIabPrices has to come before refreshLanguageValue, because that method reads
     * iabPriceMap, which is null until this step builds it.
     */
    private void loadInitialState() {
        presenter.showEnabledFields();
        presenter.loadPoints();
        refreshReviewRowVisibility();
        presenter.loadSecretWordsState();
        presenter.updateAccountList();
        loadIabPrices();
        refreshLanguageValue();
        refreshOnQualityValue();
        refreshOffQualityValue();
        setVersionSuffixVisible(false);
        presenter.loadSocialStatus();
        presenter.onAccountEmpty();
        refreshLanguageLabel();
    }
    /**
     * Pairs the two resource arrays by index and loops over the price count, so the SKU array
     * needs at least as many entries. A repeated SKU keeps the later price. With no activity the
     * map stays empty rather than null.
     */
    private void loadIabPrices() {
        iabPriceMap = new HashMap<>();
        Activity activity = getActivity();
        if(activity != null) {
            String[] priceValues = activity.getResources().getStringArray(AppArrays.prices);
            String[] skus = activity.getResources().getStringArray(AppArrays.skus);
            for (int i = 0; i < priceValues.length; ++i) {
                iabPriceMap.put(skus[i], priceValues[i]);
            }
        }
    }

    /**
     * If no language is stored, it shows the first label. Otherwise it shows the label at the
     * index of the matching key. The loop is bounded by the label count, so the store must return
     * at least that many keys. When no key matches, the current text is left unchanged.
     */
    private void refreshLanguageLabel() {
        String[] languageValues = getResources().getStringArray(AppArrays.languages);
        List<String> languageKeys = languageStore.getLanguages();
        String currentLanguage = languageStore.getCurrentLanguage();
        if(StringUtils.isEmpty(currentLanguage)) {
            languageSelectView.setText(languageValues[0]);
            return;
        }
        for(int i = 0; i < languageValues.length; ++i) {
            if(languageKeys.get(i).equals(currentLanguage)) {
                languageSelectView.setText(languageValues[i]);
                break;
            }
        }
    }

    private void refreshLanguageValue() {
        // Shows the price mapped to the key that presenter.getFontSize() returns. A key that is
        // not in the map gives null, and TextView shows null as empty text.
        languageValueView.setText(iabPriceMap.get(presenter.getFontSize()));
    }

    private void refreshOnQualityValue() {
        int currentQualityOn = presenter.getMobilePlaybackMode();
        qualityOnValueView.setText(presenter.getPlaybackModeLabel(currentQualityOn));
    }

    private void refreshOffQualityValue() {
        int currentQualityOff = presenter.getWifiPlaybackMode();
        qualityOffValueView.setText(presenter.getPlaybackModeLabel(currentQualityOff));
    }

    /**
     * The row is visible only when the user is logged in and a review is due; in every other case
     * it is hidden.
     */
    private void refreshReviewRowVisibility() {
        if(presenter.isLoggedIn()) {
            if(presenter.isReviewDue()) {
                liveOnlyView.setVisibility(View.VISIBLE);
            }
            else {
                liveOnlyView.setVisibility(View.GONE);
            }
        }
        else {
            liveOnlyView.setVisibility(View.GONE);
        }
    }

    private void showLanguageDialog(View v) {
        AlertDialog.Builder builder;
        List<String> languages = languageStore.getLanguages();
        String[] array = getResources().getStringArray(AppArrays.languages);
        List<String> languageLabels = new ArrayList<>();
        languageLabels.addAll(Arrays.asList(array));

        // Preselects the stored language's position, falling back to 0 through indexOfLanguage.
        int currentInd = indexOfLanguage(languages, languageStore.getCurrentLanguage());

        Activity activity = getActivity();
        if(activity == null) return;
        builder = new AlertDialog.Builder(activity);

        builder.setTitle(AppResources.languageDialogTitle);
        builder.setOnDismissListener(this::enableOnQuality);
        builder.setSingleChoiceItems(
                languageLabels.toArray(new String[0]),
                currentInd,
                (dialog, which) -> onLanguageSelected(languages, array, dialog, which)
        );
        // Kept so that applyLanguage can close this exact dialog after a selection.
        languageDialog = builder.show();
    }

    // Index of the first matching language, or 0 when none matches
    private int indexOfLanguage(List<String> languages, String language) {
        for(int i = 0; i < languages.size(); ++i) {
            // A null language never matches, so the loop ends and the method returns 0.
            if(language != null && language.equals(languages.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Runs in this order: update the label, save the key, recompute the country prefix for the new
     * language, dismiss the dialog, and finally notify the host so it can refresh.
     */
    private void applyLanguage(List<String> languages, int which, String[] array) {
        String language = languages.get(which);

        languageSelectView.setText(array[which]);
        languageStore.setLanguage(language);
        AppInfo.initCountryPrefix(getContext());

        if(languageDialog != null) {
            languageDialog.dismiss();
        }
        if(refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * The SKU and price arrays feed the adapter as two parallel lists, and the tapped position
     * indexes the SKU list. The row stays disabled while the list is open.
     */
    private void showPurchaseSelectDialog(View v) {
        AlertDialog.Builder builder;
        List<String> payments = Arrays.asList(getResources().getStringArray(AppArrays.skus));
        List<String> values = Arrays.asList(getResources().getStringArray(AppArrays.prices));

        Activity activity = getActivity();
        if(activity == null) return;
        builder = new AlertDialog.Builder(activity);

        builder.setTitle(AppResources.purchaseDialogTitle);
        builder.setOnDismissListener(this::enableFeedbackLayout);
        builder.setAdapter(
                new TextListAdapter(getContext(), LayoutRes.itemTextList, payments, values),
                (dialog, which) -> onPurchaseSelected(payments, dialog, which)
        );
        twitterLayout.setEnabled(false);
        builder.show();
    }

    private void onPurchaseSelected(List<String> payments, DialogInterface dialog, int which) {
        // Saves the chosen SKU through setFontSize, and refreshLanguageValue then shows its price.
        // For example, tapping position 1 stores skus[1], and languageValueView shows prices[1] as
        // read from iabPriceMap.
        presenter.setFontSize(payments.get(which));
        refreshLanguageValue();
    }

    /**
     * Dismiss listener of the purchase list; an adapter dialog closes on an item tap, so this runs
     * after every choice or cancel.
     */
    private void enableFeedbackLayout(DialogInterface dialog) {
        twitterLayout.setEnabled(true);
    }

    private void onLanguageSelected(List<String> languages, String[] array, DialogInterface dialog, int which) {
        applyLanguage(languages, which, array);
    }

    @Override
    public void showLoggedOut() {
        // The null check lets this callback run safely before bindViews has assigned the view.
        if(hideNoticeView != null) {
            hideNoticeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a two-button prompt. The positive button opens the URL from AppInfo.buildReviewUrl
     * with ACTION_VIEW; the negative one opens the support page through the presenter.
     */
    @Override
    public void showReviewPrompt() {
        Context context = getActivity();
        if(context != null) {
            DialogUtils.showConfirmDialog(
                    context, context.getString(AppResources.reviewTitle),
                    context.getString(AppResources.reviewMessage),
                    AppResources.reviewPositive, AppResources.reviewNegative,
                    (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppInfo.buildReviewUrl(context)));
                        context.startActivity(intent);
                    },
                    (dialog, which) -> onReviewDeclined(dialog, which)
            );
        }
    }

    private void onReviewDeclined(DialogInterface dialog, int which) {
        presenter.openSupportPage();
    }

    @Override
    public void confirmClearSearchHistory() {
        Context context = getActivity();
        if(context != null) {
            DialogUtils.showDefaultConfirm(
                    context,
                    context.getString(AppResources.clearHistoryTitle),
                    context.getString(AppResources.clearHistoryMessage),
                    (dialog, which) -> {
                        // The authority comes from the suggestion provider, so clearHistory
                        // removes the recent queries stored by that provider. The negative button
                        // does nothing, and the dialog closes unchanged.
                        SearchRecentSuggestions suggestions =
                                new SearchRecentSuggestions(context, DomainSearchSuggestionProvider.getAuthority(), 1);
                        suggestions.clearHistory();
                    },
                    (dialog, which) -> {

                    }
            );
        }
    }

    @Override
    public void showError(Throwable t) {
        // Only logs the error and shows nothing to the user; t must be non-null because getMessage
        // is called on it.
        Logger.error(t, "showError: " + t.getMessage());
    }

    @Override
    public void showTerms() {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        TermsActivity.start(activity);
    }

    @Override
    public void showAttributionPage(String url) {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        SettingsWebActivity.start(activity, url);
    }

    @Override
    public void openWebPage(String url) {
        SettingsWebActivity.start(getActivity(), url);
    }

    @Override
    public void openPointsPage(String url) {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        SettingsWebActivity.start(activity, url);
    }

    @Override
    public void showSupportPage(String url) {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        SettingsWebActivity.start(activity, url);
    }

    /**
     * Appends a row for the account and switches the screen to its logged-in state, which is the
     * reverse of showNoAccount. Tapping the row asks the presenter to refresh that account.
     */
    @Override
    public void showAccount(Account account) {
        Activity activity = getActivity();
        if(activity == null) return;
        AccountItemView accountView = new AccountItemView(activity, account);
        accountView.setOnClickListener(view -> onLiveAccountClick(account, view));
        accountListLayout.addView(accountView);
        accountDivider.setVisibility(View.VISIBLE);
        liveTitleView.setVisibility(View.VISIBLE);
        liveSubtitleView.setVisibility(View.VISIBLE);
        notificationView.setVisibility(View.VISIBLE);
        loginView.setVisibility(View.GONE);
        secretWordsCheckbox.setEnabled(true);
        purchaseView.setEnabled(true);
        purchaseView.setTextColor(activity.getResources().getColor(AppIds.enabledText));

        // Points and social status depend on the logged-in account, so they are reloaded once an
        // account is shown.
        presenter.loadPoints();
        presenter.loadSocialStatus();
        refreshReviewRowVisibility();
        hideNoticeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPurchaseError() {
        Context context = getActivity();
        if(context != null) {
            UiHelper.showToast(context, context.getString(AppResources.purchaseFailed));
        }
    }

    @Override
    public void showLoadError() {
        Context context = getActivity();
        if(context != null) {
            UiHelper.showToast(context, context.getString(AppResources.requestFailed));
        }
    }

    @Override
    public void showTimes(List<Boolean> times) {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        // The cast requires the presenter to hand over an ArrayList; any other List type throws
        // ClassCastException here.
        NotificationSettingsActivity.start(activity, (ArrayList<Boolean>) times);
    }

    @Override
    public void showAccountChanged() {
        // Both lists are emptied before the presenter repopulates them, because showAccount and
        // showAccounts only ever append and would otherwise duplicate rows.
        accountListLayout.removeAllViews();
        accountDivider.setVisibility(View.GONE);

        liveAccountLayout.removeAllViews();
        liveDivider.setVisibility(View.GONE);

        presenter.updateAccountList();
        versionNoticeView.setVisibility(View.GONE);
    }

    @Override
    public void showAccountUpdated(Account account, UserAccount userAccount) {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        // Forwards the live flag so the account screen opens with the same mode as this fragment.
        SettingsAccountActivity.start(activity, account, userAccount, getArguments().getBoolean(KEY_IS_ON_LIVE, false));
    }

    @Override
    public void showNotLoggedIn() {
        postTwitterCheckbox.setVisibility(View.GONE);
    }

    @Override
    public void openNotificationSettings() {
        Intent intent = new Intent("android.intent.action.VIEW");
        Activity activity = getActivity();
        if(activity != null) {
            intent.setClassName(activity.getPackageName(), "com.ralsavik.TCViewer.ui.setting.NotificationSettingsActivity");
            startActivity(intent);
        }
    }

    @Override
    public void showLoginPrompt() {
        Activity activity = getActivity();
        if(activity != null) {
            // Starting from the activity sends the result to the activity's onActivityResult, not
            // to this fragment's.
            activity.startActivityForResult(LoginActivity.createIntent(activity), 1);
        }
    }

    @Override
    public void showCheckedFields(List<SettingsPresenter.CheckSettingsField> checkFields) {
        for(SettingsPresenter.CheckSettingsField field : checkFields) {
            setCheckboxChecked(field);
        }
    }

    /**
     * Builds the version line from the numeric version. For example, a numeric version of 5 shows
     * "5" when the flag is false, and "5 - " followed by the suffix string when it is true.
     */
    @Override
    public void setVersionSuffixVisible(boolean suffixVisible) {
        Context context = getActivity();
        if(context != null) {
            String numericVersion = CommonUtils.getNumericVersion(context);
            String versionText = suffixVisible ? numericVersion + " - " + context.getString(AppResources.versionSuffix) : numericVersion;
            versionView.setText(versionText);
        }
    }

    @Override
    public void showNgUsers() {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        SettingsNgUsersActivity.start(activity);
    }

    @Override
    public void openBroadcastScreen() {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        OverlayLauncher.openOverlay(activity);
    }

    @Override
    public void showTimesError() {

    }

    /**
     * Both ways out of the confirmation, the negative button here and cancelling in
     * onDialogCancelled, restore the box to checked.
     */
    private void dismissDialogCancel(DialogInterface dialog, int which) {
        revertSecretWordsToggle();
    }

    private void onDialogCancelled(DialogInterface dialog) {
        revertSecretWordsToggle();
    }

    @Override
    public void revertSecretWordsToggle() {
        // Flips the box back and writes the flipped state to the same field the generic toggle
        // wrote, so widget and stored field agree again. After a declined uncheck, both end up
        // true.
        secretWordsCheckbox.setChecked(!secretWordsCheckbox.isChecked());
        presenter.setCheckSettingsField(SettingsPresenter.CheckSettingsField.PREF_SECRETWORDS, secretWordsCheckbox.isChecked());
    }

    private void saveSecretWordsChecked(DialogInterface dialog, int which) {
        // Reads the box's current state, which is false after the uncheck that led to this
        // confirmation.
        presenter.setSecretWords(secretWordsCheckbox.isChecked());
    }

    /**
     * Offers two actions for a row: details at index 0 and delete at index 1.
     */
    private void showAccountActionDialog(final Account account, View view) {
        Activity activity = getActivity();
        if(activity == null) return;
        CharSequence[] actions = new CharSequence[] {
                activity.getString(AppResources.accountActionDetails),
                activity.getString(AppResources.accountActionDelete)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(actions, (dialog, which) -> onAccountActionChosen(account, dialog, which));
        builder.show();

    }

    private void onAccountActionChosen(Account account, DialogInterface dialog, int which) {
        // Positions match the actions array; any other index is ignored.
        switch (which) {
            case 0:
                presenter.fetchAccountDetails(account);
                break;
            case 1:
                confirmDeleteAccount(account);
                break;
        }
    }

    private void confirmDeleteAccount(Account account) {
        Context context = getActivity();
        if(context != null) {
            // Confirms with an empty title; the negative button does nothing, so only the positive
            // one removes the account.
            DialogUtils.showDefaultConfirm(
                    context,
                    "",
                    context.getString(AppResources.deleteAccountConfirm),
                    (dialog, which) -> onDeleteAccountConfirmed(account, dialog, which),
                    (dialog, which) -> {

                    }
            );
        }
    }

    private void onDeleteAccountConfirmed(Account account, DialogInterface dialog, int which) {
        presenter.removeAccount(account);
    }

    @Override
    public void showPoints(PointInfo pointInfo) {
        // Shows the point value in titleView and the label in versionNoticeView.
        // showAccountChanged hides the label row again until points reload.
        titleView.setText(String.valueOf(pointInfo.getValue()));
        versionNoticeView.setVisibility(View.VISIBLE);
        versionNoticeView.setText(pointInfo.getLabel());
    }

    @Override
    public void updateAccountViews() {
        UiHelper.showToast(getContext(), getString(AppResources.accountUpdated));
    }

    @Override
    public void showNoAccount() {
        // Switches to the logged-out state: hides the account rows, shows login, disables secret
        // words and purchase, and greys the purchase text.
        liveTitleView.setVisibility(View.GONE);
        liveSubtitleView.setVisibility(View.GONE);
        notificationView.setVisibility(View.GONE);
        loginView.setVisibility(View.VISIBLE);
        secretWordsCheckbox.setEnabled(false);
        purchaseView.setEnabled(false);

        Activity activity = getActivity();
        if(activity != null) {
            purchaseView.setTextColor(activity.getResources().getColor(AppIds.disabledText));
            titleView.setText(activity.getString(AppResources.notLoggedIn));
        }

        refreshReviewRowVisibility();
        hideNoticeView.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread because showAccountChanged changes views, and it only fires while
     * the fragment is registered between onCreateView and onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountChangedEvent event) {
        showAccountChanged();
    }

    @Override
    public void showSocialName(String name) {
        Activity activity = getActivity();
        if(activity != null) {
            // Both subtitle states get the same formatted string, so the row text does not change
            // when it is toggled. Showing the row reverses showNotLoggedIn.
            postTwitterCheckbox.setTitle(activity.getString(AppResources.postTwitterTitle, name));
            postTwitterCheckbox.setSubtitleOn(activity.getString(AppResources.postTwitterSubtitle, name));
            postTwitterCheckbox.setSubtitleOff(activity.getString(AppResources.postTwitterSubtitle, name));

            postTwitterCheckbox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSecretWordsState(Boolean secretWordsOnly) {
        // The Boolean is unboxed here, so the presenter must not pass null.
        secretWordsCheckbox.setChecked(secretWordsOnly);
    }

    @Override
    public void setTextToSpeechEnabled(boolean enabled) {
        // Enabling starts an asynchronous init and reports the outcome in onTtsInitFinished;
        // disabling shuts down the shared instance.
        TtsManager ttsManager = TtsManager.getInstance();
        if(enabled) {
            ttsManager.init()
                .continueWith(task -> onTtsInitFinished(task));
        }
        else {
            ttsManager.shutdown();
        }
    }

    /**
     * Continuation for the init task. A faulted or cancelled task shows a toast only if an
     * activity is still attached, and the return value is not used.
     */
    private Object onTtsInitFinished(Task task) throws Exception {
        if(task.isFaulted() || task.isCancelled()) {
            Context context = getActivity();
            if (context != null) {
                UiHelper.showToast(context, context.getString(AppResources.ttsInitFailed));
            }
        }
        return null;
    }

    @Override
    public void showPurchaseResult(IabProduct product) {
        // Depends on billingHelper, which is null between onPause and the next onResume, or after
        // setup reports response 3.
        billingHelper.launchPurchaseFlow(product, purchaseListener);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        UiHelper.showToast(activity, errorMessage);
    }

    /**
     * Adds one row per map entry, in the map's iteration order, and skips rows while no activity
     * is attached. On live every row is disabled. The divider is shown only for a non-empty map.
     */
    @Override
    public void showAccounts(Map<Integer, Account> accounts) {
        Bundle args = getArguments();
        boolean isOnLive = args.getBoolean(KEY_IS_ON_LIVE, false);

        for(Map.Entry<Integer,  Account> accountEntry : accounts.entrySet()) {
            Account account = accountEntry.getValue();
            FragmentActivity activity = getActivity();
            if(activity == null) continue;
            AccountItemView accountView = new AccountItemView(activity, account);
            accountView.setOnClickListener(view -> showAccountActionDialog(account, view));
            if(isOnLive) {
                accountView.setEnabled(false);
            }
            liveAccountLayout.addView(accountView);
        }
        if(!accounts.isEmpty() && liveDivider != null) {
            liveDivider.setVisibility(View.VISIBLE);
        }
    }

    private void onLiveAccountClick(Account account, View view) {
        presenter.refreshAccount(account);
    }

    /**
     * Results are ignored once the helper has been dropped. On failure it builds a toast message
     * from the response code using the format string; success needs nothing here.
     */
    private IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(IabProduct product, IabResult result) {
            if (billingHelper == null) return;

            if (!result.isSuccess()) {
                String msg = String.format(
                        getString(AppResources.purchaseErrorFormat),
                        "(-5 : " + result.getResponse()
                );
                FragmentActivity activity = getActivity();
                if(activity != null) {
                    UiHelper.showToast(activity, msg);
                }
            }
        }
    };

    /**
     * On success it starts an asynchronous inventory query whose results go to inventoryListener.
     * Failures other than response 3 keep the helper.
     */
    private void onBillingSetupFinished(IabResult result) {
        if (billingHelper == null) return;

        if (result.isSuccess()) {
            billingHelper.queryInventoryAsync(true, null, inventoryListener);
        } else if (result.getResponse() == 3) {
            // Billing is unavailable on this device
            billingHelper = null;
        }
    }

    /**
     * Sends each product in the returned inventory to the presenter for verification. A failed
     * query is logged and nothing is verified.
     */
    private IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory iabInventory) {
            if (billingHelper == null) return;

            if (result.isFailure()) {
                Logger.warn("Failed to query inventory: " + result);
                return;
            }
            List<IabProduct> allProducts = iabInventory.getAllProducts();

            for (IabProduct item : allProducts) {
                presenter.verifyPurchase(item);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host activity to implement RefreshListener and throws otherwise, so the
        // fragment can only be hosted by such an activity.
        FragmentActivity activity = getActivity();
        if(activity instanceof RefreshListener) {
            refreshListener = (RefreshListener) activity;
        }
        else {
            throw new ClassCastException("Should implement " + RefreshListener.class.getSimpleName());
        }
    }

    @Override
    public void onPause() {
        // Disposes the helper before super.onPause, then clears the field so late callbacks from
        // the old helper return early.
        if(billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if(activity == null) return;
        // A new helper is created on every resume, and its setup result is handled in
        // onBillingSetupFinished.
        billingHelper = new IabHelper(activity, CommonUtils.getXorEmptyString());
        billingHelper.startSetup(result -> onBillingSetupFinished(result));
    }

    /**
     * Implemented by the host activity and called after the user picks a new language.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}

package com.ralsavik.settingsmodule.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralsavik.TCLive.R;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.settingsmodule.base.BaseSettingsFragment;
import com.ralsavik.settingsmodule.presenter.NgWordActions;
import com.ralsavik.settingsmodule.presenter.NgWordView;
import com.ralsavik.settingsmodule.utils.SettingsUtils;

import app.di.settings.AppComponentGraph;
import app.di.settings.AppModule2;
import app.di.settings.SettingsComponent;
import app.di.settings.SettingsPresenterModule;
import app.support.UiHelper;

/**
 * The NG words and users screen: loads the stored words and level, and saves them.
 */
public class SettingsNgUsersFragment extends BaseSettingsFragment implements NgWordView {

    NgWordActions presenter;
    private EditText wordsEdit;
    private EditText levelEdit;

    @Override
    protected void initPresenter(AppComponentGraph graph) {
        SettingsComponent.builder()
                .setAppDependencies(graph)
                .setResources(new SettingsPresenterModule(this))
                .setSettingsModule(new AppModule2())
                .build()
                .injectUsersFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ng_users, container, false);
        wordsEdit = view.findViewById(R.id.ng_words_edit);
        levelEdit = view.findViewById(R.id.ng_level_edit);
        view.findViewById(R.id.ng_save_button).setOnClickListener(v -> save());
        presenter.loadNgWordSetting();
        return view;
    }

    private void save() {
        String level = levelEdit.getText().toString();
        presenter.saveNgWordSetting(wordsEdit.getText().toString(), level.isEmpty() ? 0 : Integer.parseInt(level));
    }

    @Override
    public void showNgWordSetting(int level, String ngWordsAndUsers) {
        levelEdit.setText(String.valueOf(level));
        wordsEdit.setText(ngWordsAndUsers);
    }

    @Override
    public Object currentView() {
        if (getActivity() == null) {
            return null;
        }
        ProgressDialog dialog = DialogUtils.createProgressDialog(getActivity(), getString(R.string.progress_message));
        dialog.show();
        return dialog;
    }

    @Override
    public void showViewData(Object viewData) {
        ((ProgressDialog) viewData).dismiss();
    }

    @Override
    public void showThrowable(Throwable throwable) {
        UiHelper.showToast(getActivity(), throwable.getClass().getName());
    }

    @Override
    public void showData(ApiError apiError) {
        UiHelper.showToast(getActivity(), SettingsUtils.buildErrorMessage(getActivity(), apiError));
    }

    @Override
    public void showNetworkError() {
        UiHelper.showToast(getActivity(), getString(R.string.network_error));
    }

    @Override
    public void showComplete() {
        UiHelper.showToast(getActivity(), getString(R.string.ng_saved));
    }
}

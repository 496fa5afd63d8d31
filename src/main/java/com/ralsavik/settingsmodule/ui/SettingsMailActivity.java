package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

/**
 * Hosts the email screen (AccountEditFragment).
 */
public class SettingsMailActivity extends SettingsHostActivity {

    public static void start(Activity activity, Account account, UserAccount userAccount) {
        Intent intent = new Intent(activity, SettingsMailActivity.class);
        intent.putExtra("arg_account", account);
        intent.putExtra("arg_user_account", userAccount);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment(Intent intent) {
        return AccountEditFragment.newInstance((Account) intent.getSerializableExtra("arg_account"), (UserAccount) intent.getParcelableExtra("arg_user_account"));
    }

    @Override
    boolean hasSubmit() {
        return true;
    }

    /**
     * Sends the address as typed.
     */
    @Override
    void submit(Fragment fragment) {
        ((AccountEditFragment) fragment).saveAccountName();
    }
}

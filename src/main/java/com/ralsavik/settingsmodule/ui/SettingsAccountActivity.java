package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

/**
 * Hosts the account profile screen (AccountSettingsFragment).
 */
public class SettingsAccountActivity extends SettingsHostActivity {

    public static void start(Activity activity, Account account, UserAccount userAccount, Boolean isOnLive) {
        Intent intent = new Intent(activity, SettingsAccountActivity.class);
        intent.putExtra("arg_account", account);
        intent.putExtra("arg_user_account", userAccount);
        intent.putExtra("arg_is_on_live", isOnLive);
        // The caller reads the result: extra_is_updated after a save, extra_is_deleted after a delete.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected Fragment createFragment(Intent intent) {
        return AccountSettingsFragment.newInstance((Account) intent.getSerializableExtra("arg_account"), (UserAccount) intent.getParcelableExtra("arg_user_account"), intent.getBooleanExtra("arg_is_on_live", false));
    }

    @Override
    boolean hasSubmit() {
        return true;
    }

    /**
     * Saves the profile as edited.
     */
    @Override
    void submit(Fragment fragment) {
        ((AccountSettingsFragment) fragment).submitChanges();
    }
}

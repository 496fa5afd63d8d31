package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

/**
 * Hosts the account profile screen (AccountSettingsFragment) in the settings toolbar layout.
 */
public class SettingsAccountActivity extends BaseSettingsActivity {

    public static void start(Activity activity, Account account, UserAccount userAccount, Boolean isOnLive) {
        Intent intent = new Intent(activity, SettingsAccountActivity.class);
        intent.putExtra("arg_account", account);
        intent.putExtra("arg_user_account", userAccount);
        intent.putExtra("arg_is_on_live", isOnLive);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_settings_password);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.container, AccountSettingsFragment.newInstance((Account) intent.getSerializableExtra("arg_account"), (UserAccount) intent.getSerializableExtra("arg_user_account"), intent.getBooleanExtra("arg_is_on_live", false)))
                    .commit();
        }
    }
}

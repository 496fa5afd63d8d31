package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.model.LinkedAccount;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

/**
 * Hosts the linked accounts screen (LinkedAccountsFragment) in the settings toolbar layout.
 */
public class SettingsLinkedActivity extends BaseSettingsActivity {

    public static void start(Activity activity, Account account, UserAccount userAccount, ArrayList<LinkedAccount> linkedAccounts) {
        Intent intent = new Intent(activity, SettingsLinkedActivity.class);
        intent.putExtra("arg_account", account);
        intent.putExtra("arg_user_account", userAccount);
        intent.putExtra("arg_linked_accounts", linkedAccounts);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_settings_password);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.container, LinkedAccountsFragment.newInstance((Account) intent.getSerializableExtra("arg_account"), (UserAccount) intent.getSerializableExtra("arg_user_account"), (ArrayList<LinkedAccount>) intent.getSerializableExtra("arg_linked_accounts")))
                    .commit();
        }
    }
}

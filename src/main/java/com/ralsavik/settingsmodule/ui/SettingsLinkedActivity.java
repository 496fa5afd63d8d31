package com.ralsavik.settingsmodule.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.model.LinkedAccount;

import java.util.ArrayList;

/**
 * Hosts the linked accounts screen (LinkedAccountsFragment).
 */
public class SettingsLinkedActivity extends SettingsHostActivity {

    public static void start(Activity activity, Account account, UserAccount userAccount, ArrayList<LinkedAccount> linkedAccounts) {
        Intent intent = new Intent(activity, SettingsLinkedActivity.class);
        intent.putExtra("arg_account", account);
        intent.putExtra("arg_user_account", userAccount);
        intent.putExtra("arg_linked_accounts", linkedAccounts);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment(Intent intent) {
        return LinkedAccountsFragment.newInstance((Account) intent.getSerializableExtra("arg_account"), (UserAccount) intent.getParcelableExtra("arg_user_account"), (ArrayList<LinkedAccount>) intent.getSerializableExtra("arg_linked_accounts"));
    }

    /** The sign-in screens are started from this activity, so their results reach the fragment through it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentById(app.resources.ViewIds.container).onActivityResult(requestCode, resultCode, data);
    }
}

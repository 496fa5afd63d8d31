/*
 * Hosts the email login fragment in a generic container and is started for result so the caller
 * can see the outcome. An optional email from start prefills the fragment and defaults to an empty
 * string when absent. The tag lookup in onCreate turns showEmailFragment into a no-op after
 * recreation, which keeps the restored fragment instead of stacking a new one.
 */
package com.ralsavik.login.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.network.api.StringUtils;
import app.base.login.LayoutIds;
import app.base.login.ViewIds;
import app.di.AppComponent;

public class EmailLoginActivity extends LoginBaseActivity {
    private Fragment fragment;

    public static void start(Activity activity, String email, int requestCode) {
        Intent intent = new Intent(activity, EmailLoginActivity.class);

        // An empty or missing email is not stored, so onCreate reads "" instead.
        if (!StringUtils.isEmpty(email)) {
            intent.putExtra("arg_email", email);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityContainer);

        fragment = getSupportFragmentManager().findFragmentByTag(EmailLoginFragment.TAG);

        Bundle args = getIntent().getExtras();
        String email = "";
        if (args != null) {
            email = args.getString("arg_email", "");
        }

        showEmailFragment(email);
    }

    @Override
    protected void injectDependencies(AppComponent applicationComponent, Application application) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Hides the keyboard before closing, then falls through to the superclass, whose value
            // is returned.
            hideKeyboard();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showEmailFragment(String email) {
        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = EmailLoginFragment.newInstance(email);
            transaction.replace(ViewIds.fragmentContainer, fragment, EmailLoginFragment.TAG);
            transaction.commit();
        }
    }
}

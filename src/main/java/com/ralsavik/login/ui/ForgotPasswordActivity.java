/*
 * Hosts the forgot password fragment in a generic container; the screen is opened with plain
 * startActivity from any Context, so no result goes back to the caller.
 */
package com.ralsavik.login.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.base.login.LayoutIds;
import app.base.login.ViewIds;
import app.di.AppComponent;

public class ForgotPasswordActivity extends LoginBaseActivity {
    /**
     * Takes a Context rather than an Activity, since no result is requested.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityContainer);

        showForgotPasswordFragment();
    }

    @Override
    protected void injectDependencies(AppComponent applicationComponent, Application application) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showForgotPasswordFragment() {
        // There is no tag lookup here, so every onCreate, including one after recreation, commits
        // a new fragment; replace removes whatever is already in the container, so only one
        // fragment stays.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, ForgotPasswordFragment.newInstance(), ForgotPasswordFragment.TAG);
        transaction.commit();
    }
}

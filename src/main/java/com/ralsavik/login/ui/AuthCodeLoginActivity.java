/*
 * Hosts the auth code screen as a single fragment in a generic container layout and returns its
 * outcome to the caller through startActivityForResult. Callers use start for an empty screen or
 * startWithAuthCode to hand in a code, which reaches the fragment's factory as an intent extra.
 * onCreate looks up an existing fragment by tag first, so showAuthCodeFragment adds one only on
 * first creation and keeps a fragment restored after recreation.
 */
package com.ralsavik.login.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.login.LayoutIds;
import app.base.login.ViewIds;
import app.di.AppComponent;

public class AuthCodeLoginActivity extends LoginBaseActivity {

    private static String authCodeArg = "arg_auth_code";

    private Fragment fragment;

    public static void start(Activity activity, int requestCode) {
        Intent intent =new Intent(activity, AuthCodeLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithAuthCode(Activity activity, int requestCode, String authCode) {
        Intent intent = new Intent(activity, AuthCodeLoginActivity.class);
        intent.putExtra(authCodeArg, authCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityContainer);

        fragment = getSupportFragmentManager().findFragmentByTag(AuthCodeFragment.TAG);
        showAuthCodeFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The keyboard is hidden before finishing, and the call still falls through to the
            // superclass handler for its return value.
            hideKeyboard();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void injectDependencies(AppComponent applicationComponent, Application application) {

    }

    private void showAuthCodeFragment() {
        if (fragment == null) {
            // This is null when the screen was launched through start, and it is passed on
            // unchanged to newInstance.
            String authCode = getIntent().getStringExtra(authCodeArg);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = AuthCodeFragment.newInstance(authCode);
            transaction.replace(ViewIds.fragmentContainer, fragment, AuthCodeFragment.TAG);
            transaction.commit();
        }
    }
}

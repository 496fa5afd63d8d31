/*
 * Hosts the name entry fragment in a generic container and passes on the email and password given
 * to start. Both values travel as intent extras and reach the fragment through its factory. The
 * fragment is looked up by tag first, so a restored copy is kept instead of adding another.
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

public class CreateNameActivity extends LoginBaseActivity {
    private Fragment fragment;


    public static void start(Activity activity, int requestCode, String email, String password) {
        Intent intent = new Intent(activity, CreateNameActivity.class);

        intent.putExtra("arg_email", email);
        intent.putExtra("arg_password", password);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityContainer);

        Bundle args = getIntent().getExtras();
        // getExtras is assumed non-null, so the screen must be launched through start; getString
        // turns a missing or null value into "" here.
        String email = args.getString("arg_email", "");
        String password = args.getString("arg_password", "");

        fragment = getSupportFragmentManager().findFragmentByTag(CreateNameFragment.TAG);
        showNameFragment(email, password);
    }

    @Override
    protected void injectDependencies(AppComponent applicationComponent, Application application) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen and then still falls through to the superclass handler for
            // the return value.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void showNameFragment(String email, String password) {
        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment = CreateNameFragment.newInstance(email, password);
            transaction.replace(ViewIds.fragmentContainer, fragment, CreateNameFragment.TAG);
            transaction.commit();
        }
    }
}

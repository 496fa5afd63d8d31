/*
 * Hosts the account creation fragment in a generic container and is started for result. An
 * optional email from start is handed to the fragment and defaults to an empty string.
 * onActivityResult relays a successful result from a later screen back to this activity's caller
 * and then closes, so success travels back up the chain. The fragment is looked up by tag before
 * showAccountFragment, so recreation does not add a second copy.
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

public class CreateAccountActivity extends LoginBaseActivity {


    private Fragment fragment;

    public static void start(Activity activity, String email, int requestCode) {
        Intent intent = new Intent(activity, CreateAccountActivity.class);

        // An empty or missing email is left out of the intent, and onCreate then falls back to "".
        if (!StringUtils.isEmpty(email)) {
            intent.putExtra("arg_email", email);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 together with RESULT_OK is forwarded, with the same code and data;
        // any other outcome leaves this screen open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityContainer);

        Bundle args = getIntent().getExtras();
        String email = "";
        if (args != null) {
            email = args.getString("arg_email", "");
        }

        fragment = getSupportFragmentManager().findFragmentByTag(CreateAccountFragment.TAG);
        showAccountFragment(email);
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

    void showAccountFragment(String email) {

        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            fragment = CreateAccountFragment.newInstance(email);
            transaction.replace(ViewIds.fragmentContainer, fragment, CreateAccountFragment.TAG);
            transaction.commit();
        }
    }
}

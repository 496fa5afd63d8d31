/*
 * Serves as the base class for the login screens: onCreate has the subclass inject itself from the
 * application-wide AppComponent, and setAccountResult returns an account to the host activity with
 * RESULT_OK under "extra_account".
 */
package com.ralsavik.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.di.AppComponent;
import app.di.ComponentProvider;

import com.ralsavik.domainmodule.model.Account;

public abstract class BaseAccountFragment extends Fragment {


    protected abstract void injectDependencies(AppComponent app);


    protected void setAccountResult(Account account) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra("extra_account", account);
            activity.setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the Application to implement ComponentProvider; injection happens
        // here, before any subclass onCreateView or click handler uses the presenter.
        injectDependencies(((ComponentProvider) getActivity().getApplication()).getAppComponent());
    }
}

/*
 * Hosts a ChangePasswordFragment for the Account passed in through start and forwards the toolbar
 * submit action to that fragment. The fragment is created and added only when none is found under
 * TAG in the fragment manager, so after a recreation the restored fragment is reused instead of a
 * second one being added. The home button hides the keyboard and closes the screen.
 */
package com.ralsavik.settingsmodule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

public class SettingsPasswordActivity
    extends BaseSettingsActivity
{
    public static final String TAG = SettingsPasswordActivity.class.getSimpleName();
    /**
     * Looked up by TAG in onCreate before showFragment runs, and showFragment builds a fragment
     * only while this is still null.
     */
    private ChangePasswordFragment passwordFragment;

    private void showFragment( Account account )
    {
        if( this.passwordFragment == null )
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            this.passwordFragment = ChangePasswordFragment.newInstance( account );
            // replace rather than add, so the container holds a single password fragment.
            fragmentTransaction.replace( ViewIds.container, this.passwordFragment, TAG );
            fragmentTransaction.commit();
        }
    }


    public static void start( Context context, Account account )
    {
        Intent intent = new Intent( context, SettingsPasswordActivity.class );

        // Stored as a Serializable extra, which onCreate reads back with getSerializable and casts
        // to Account.
        intent.putExtra( "arg_account", account );

        context.startActivity( intent );
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( LayoutRes.activity_settings_password );
        // Read on every create, but used only when a new fragment has to be built.
        Account account = ( Account )getIntent().getExtras().getSerializable( "arg_account" );
        // Must come before showFragment; otherwise a recreated activity would add a second
        // fragment on top of the restored one.
        this.passwordFragment = ( ChangePasswordFragment )getSupportFragmentManager().findFragmentByTag( TAG );
        showFragment( account );
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( StyleIds.menu_settings_password, menu );
        return true;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();

        if( id == android.R.id.home )
        {
            hideKeyboard();
            finish();
        }

        if( id == ViewIds.action_submit )
        {
            if( this.passwordFragment != null )
            {
                this.passwordFragment.submit();
            }
        }

        return super.onOptionsItemSelected( item );
    }
}

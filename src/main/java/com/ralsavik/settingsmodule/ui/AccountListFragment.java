/*
 * Shows a list of hashtag entries from the settings repository and lets the user add one through a
 * name dialog, remove one through a row's popup menu, or pick one, which closes the host activity
 * with a result. Rows report taps and menu choices through two subjects on the adapter. The
 * fragment subscribes to those subjects and to the repository load in onResume, collecting every
 * subscription in one CompositeDisposable that onPause disposes. Repository calls run on the io
 * scheduler and deliver on the main thread, and each add or remove ends in a fresh loadAll whose
 * list replaces the adapter's contents.
 */
package com.ralsavik.settingsmodule.ui;

import timber.log.Timber;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.feature.settings.StringRes;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.settings.repository.SettingsRepository;
import app.di.settings.AppComponentGraph;
import app.di.settings.AppModule2;
import app.di.settings.SettingsComponent;
import app.di.settings.SettingsPresenterModule;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralsavik.domainmodule.model.HashTag;
import com.ralsavik.domainmodule.utils.DialogUtils;
import com.ralsavik.settingsmodule.base.BaseSettingsFragment;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class AccountListFragment
    extends BaseSettingsFragment
{
    public static final String TAG = AccountListFragment.class.getSimpleName();

    /**
     * Left package-private because AccountListFragment_MembersInjector assigns it directly;
     * subscribeData reads it on every resume, so it must be set by then.
     */
    SettingsRepository repository;
    /**
     * A new instance is made on every resume and disposed on pause, because a disposed
     * CompositeDisposable immediately disposes anything added to it later.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Created in onCreateView; subscribeData reads its subjects, so the view must exist before
     * onResume runs.
     */
    private AccountAdapter adapter;


    public static AccountListFragment newInstance()
    {
        return new AccountListFragment();
    }


    private void setupFab( View view, final AccountAdapter accountAdapter )
    {
        ( ( FloatingActionButton )view.findViewById( ViewIds.fab ) ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View view )
            {
                onAddClicked( view );
            }
        } );
    }


    /**
     * Picking an entry ends the screen with a result instead of reloading the list.
     */
    private void pickHashTag( HashTag account )
        throws Exception
    {
        this.repository.selectHashtag( account );
        finishWithResult();
    }


    private void removeHashTag( HashTag hashTag )
        throws Exception
    {
        // The list currently shown is handed to the repository with the entry; only the reload
        // that follows refreshes the rows.
        this.repository.removeHashtag( hashTag, this.adapter.accounts );
        this.disposables.add( loadAccounts() );
    }


    private void showAccounts( List<HashTag> accounts )
        throws Exception
    {
        this.adapter.replaceAccounts( accounts );
    }


    private void onAddClicked( View view )
    {
        // The dialog starts empty; confirming hands the text to onNameEntered and cancelling does
        // nothing.
        DialogUtils.showInputDialog( getActivity(), getString( StringRes.fab_name_edit ), "", 27,
            value -> onNameEntered( value ), ( dialog, which ) ->
            {
            } );
    }


    private void onHashTagAdded( List<HashTag> result )
        throws Exception
    {
        // The list emitted by addHashtag is ignored; the rows are refreshed from loadAll instead.
        this.disposables.add( loadAccounts() );
    }


    private void onAddHashTagFailed( Throwable error )
        throws Exception
    {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText( getContext(), StringRes.search_failed_message, 1 ).show();
    }


    private void onNameEntered( String name )
    {
        // Names need at least three characters: "ab" shows the length error, while "abc" is sent
        // to the repository.
        if( name.length() > 2 )
        {
            // Kept in the disposables so that pausing cancels a pending add before its callbacks
            // reach the fragment.
            this.disposables.add( this.repository.addHashtag( name ).subscribeOn( io.reactivex.schedulers.Schedulers.io() ).observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread() ).subscribe(
                result -> onHashTagAdded( result ), error -> onAddHashTagFailed( error ) ) );
        }
        else
        {
            Toast.makeText( getContext(), StringRes.input_name_length_error, Toast.LENGTH_LONG ).show();
        }
    }


    private void unsubscribeAll()
    {
        // After this the set cannot be reused; subscribeData builds a new one on the next resume.
        this.disposables.dispose();
    }


    private io.reactivex.disposables.Disposable loadAccounts()
    {
        // Load errors are only logged, and the rows keep their last list; concatenating with an
        // empty string turns a null message into the text "null".
        return this.repository.loadAll().subscribeOn( io.reactivex.schedulers.Schedulers.io() ).observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread() ).subscribe(
            accounts -> showAccounts( accounts ), error -> Timber.e( error, error.getMessage() + "" ) );
    }


    private void finishWithResult()
    {
        // -1 is Activity.RESULT_OK.
        getActivity().setResult( -1 );
        getActivity().finish();
    }


    private void subscribeData()
    {
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.disposables.add( loadAccounts() );
        // The subjects deliver only to current subscribers, so a tap or removal made while no
        // subscription is active is dropped.
        this.disposables.add( this.adapter.pickSubject.subscribe( account -> pickHashTag( account ) ) );
        this.disposables.add( this.adapter.removeSubject.subscribe( hashTag -> removeHashTag( hashTag ) ) );
    }


    @Override
    protected void initPresenter( AppComponentGraph graph )
    {
        // Passes this fragment to SettingsPresenterModule, then injects repository.
        SettingsComponent.Builder builder = SettingsComponent.builder();
        builder.setAppDependencies( graph );
        builder.setResources( new SettingsPresenterModule( this ) );
        builder.setSettingsModule( new AppModule2() );
        // This injection sets repository, which subscribeData needs on the first resume.
        builder.build().injectAccountListFragment( this );
    }


    public View onCreateView( LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState )
    {
        View view = inflater.inflate( LayoutRes.fragment_account_list, null, false );
        RecyclerView recyclerView = ( RecyclerView )view.findViewById( ViewIds.recycler_view );
        recyclerView.setHasFixedSize( true );
        LinearLayoutManager layoutManager = new LinearLayoutManager( getContext() );
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.addItemDecoration( new androidx.recyclerview.widget.DividerItemDecoration( getContext(), layoutManager.getOrientation() ) );
        // Starts with an empty list until the first load on resume replaces it.
        AccountAdapter accountAdapter = new AccountAdapter( new ArrayList<>() );
        this.adapter = accountAdapter;
        recyclerView.setAdapter( accountAdapter );
        setupFab( view, this.adapter );
        return view;
    }


    public void onPause()
    {
        super.onPause();
        unsubscribeAll();
    }


    public void onResume()
    {
        super.onResume();
        subscribeData();
    }

    private class AccountAdapter
        extends RecyclerView.Adapter<AccountViewHolder>
    {
        /**
         * Swapped wholesale by replaceAccounts and never edited here; removeHashTag hands this
         * same list to the repository.
         */
        private List<HashTag> accounts;
        /**
         * Filled in onCreateViewHolder, which always runs before the holder it returns is bound.
         */
        private String emptyLabel;
        /**
         * The fragment subscribes to these two streams on resume.
         */
        private final PublishSubject<HashTag> pickSubject = PublishSubject.create();
        private final PublishSubject<HashTag> removeSubject = PublishSubject.create();


        /**
         * Tapping a row emits its entry to the pick stream.
         */
        private void onItemClicked( HashTag account, View view )
        {
            this.pickSubject.onNext( account );
        }


        /**
         * The clicked item is not inspected, so every entry in the row's popup menu emits a
         * removal.
         */
        private boolean onMenuItemClicked( HashTag account, MenuItem menuItem )
        {
            this.removeSubject.onNext( account );
            return false;
        }


        AccountAdapter( List<HashTag> accounts )
        {
            this.accounts = accounts;
        }


        public AccountViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            this.emptyLabel = AccountListFragment.this.getContext().getString( StringRes.no_set );
            return new AccountViewHolder( LayoutInflater.from( parent.getContext() ).inflate( LayoutRes.item_account, parent, false ) );
        }


        public int getItemCount()
        {
            return this.accounts.size();
        }


        void replaceAccounts( List<HashTag> accounts2 )
        {
            this.accounts = accounts2;
            // Redraws all rows because nothing tracks which entries changed.
            notifyDataSetChanged();
        }


        public void onBindViewHolder( AccountViewHolder holder, int position )
        {
            HashTag account = this.accounts.get( position );
            // Dummy entries show the empty label and hide the menu button (8 is View.GONE), so
            // they cannot be removed, though tapping them still emits a pick.
            if( account.isDummy() )
            {
                holder.nameText.setText( this.emptyLabel );
                holder.menuButton.setVisibility( 8 );
            }
            else
            {
                // The button is made visible (0 is View.VISIBLE) on every bind, because a recycled
                // holder may come from a dummy row whose button was hidden.
                holder.menuButton.setVisibility( 0 );
                holder.nameText.setText( account.getName() );
            }
            holder.itemView.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View view )
                {
                    onItemClicked( account, view );
                }
            } );
            // A new popup is built on every bind so that its listener captures this row's entry.
            PopupMenu popupMenu = new PopupMenu( AccountListFragment.this.getContext(), holder.menuButton );
            popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick( MenuItem menuItem )
                {
                    return onMenuItemClicked( account, menuItem );
                }
            } );
            popupMenu.inflate( StyleIds.menu_account_item );
            holder.menuButton.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View view )
                {
                    popupMenu.show();
                }
            } );
        }
    }

    private class AccountViewHolder
        extends RecyclerView.ViewHolder
    {
        View menuButton;
        TextView nameText;


        AccountViewHolder( View itemView )
        {
            super( itemView );
            this.menuButton = itemView.findViewById( ViewIds.menu_button );
            this.nameText = ( TextView )itemView.findViewById( ViewIds.name_text );
        }
    }
}

/*
 * Entry screen that, on Android O and newer, shows a dialog about new features in the viewer; on
 * older versions it goes straight to the overlay screen. A positive answer calls
 * launchTheaterParty if the viewer is up to date, or opens the store page if not. A negative
 * answer or a cancel opens the overlay, and every path except neutral finishes this activity.
 */
package com.ralsavik.TCLive.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsavik.TCLive.OverlayViewController;
import com.ralsavik.TCLive.R;
import com.ralsavik.TCLive.dialog.SimpleDialogFragment;
import com.ralsavik.TCLive.support.IntentLauncher;

import org.jetbrains.annotations.Nullable;

public class SpashActivity extends AppCompatActivity implements SimpleDialogFragment.Listener
{
	/**
	 * Created with the activity instance as it is constructed; used only for the positive dialog
	 * choice.
	 */
	private final IntentLauncher intentLauncher = new IntentLauncher( this );

	private void openOverlay()
	{
		startActivity( new Intent( this, OverlayViewController.class ) );

		// Finishing removes the splash from the back stack, so Back from the overlay does not
		// return here.
		finish();
	}

	@Override
	public void onPositiveClick( @Nullable String tag, @Nullable Parcelable data )
	{
		if( intentLauncher.isViewerUpToDate() )
		{
			intentLauncher.launchTheaterParty();
		}
		else
		{
			intentLauncher.openStorePage();
		}

		finish();
	}

	@Override
	public void onNegativeClick( @Nullable String tag, @Nullable Parcelable data )
	{
		openOverlay();
	}

	@Override
	public void onNeutralClick( @Nullable String tag, @Nullable Parcelable data )
	{
	}

	@Override
	public void onCancelled( @Nullable String tag, @Nullable Parcelable data )
	{
		openOverlay();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			SimpleDialogFragment.Companion.show(
					getSupportFragmentManager(),
					null,
					getString( R.string.new_features_available_in_viewer ),
					null,
					getString( R.string.ok ),
					getString( R.string.cancel ),
					null,
					null,
					true,
					false
			);
		}
		else
		{
			openOverlay();
		}
	}
}

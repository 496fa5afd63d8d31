package com.ralsavik.TCLive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavik.TCLive.activity.BaseActivity;
import com.ralsavik.TCLive.license.LicenceActivity;
import com.ralsavik.TCLive.license.LicencePresenter;
import com.ralsavik.TCLive.session.Session;
import com.ralsavik.TCLive.session.SessionObserver;
import com.ralsavik.TCLive.ui.live.SwitchLiveOrientationButton;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;

/**
 * The main broadcast screen: camera preview, live start and stop, and the controls around them.
 */
public class OverlayViewController extends BaseActivity implements SessionObserver
{
	private static final int REQUEST_LICENCE = 1;

	/**
	 * Set while this screen is up; RemoteActionReceiver waits for it and hands its extras here.
	 */
	public static Handler sMessageHandler;

	Session session;
	BluetoothHeadsetClient bluetoothClient;

	Button mLiveButton;
	Button mMuteButton;
	Button mHistoryButton;
	Button mPostButton;
	Button mUpdateButton;
	Button mSettingButton;
	Button mLiveModeButton;
	TextView mStatusLabel;
	TextView mFPSLabel;
	TextView mZoomLabel;
	TextView mViewerLabel;
	TextView mTimerLabel;
	TextView mReachabilityLabel;
	TextView mTotalBytesLabel;
	ImageView mWaitingView;
	ImageView mSoundLevelView;
	ImageView mSecretKeyView;
	Button mCameraToggleButton;
	Button mAutoFocusButton;
	Button mCategorySelectButton;
	RelativeLayout mTelopBarRelativeLayout;
	TextView mTelopLabel;
	Button mTelopAddButton;
	Button mTelopRemoveButton;
	Button mTelopEnqButton;
	EditText mTelopTextField;
	SwitchLiveOrientationButton switchLiveOrientationButton;
	ViewGroup solrezaWindowContainer;
	WebView mAnimationWebView;
	WebView mItemWebView;
	Button mToggleItemListButton;
	Button mHideFrameButton;
	Button mViewerAppButton;
	ImageView mAudioImageButton;
	Button groupLiveButton;
	TextView bitRateLabel;
	Button mSolrezaKickoutButton;
	Button mTorchToggleButton;
	ImageView mSolrezaImageView;
	FrameLayout layout;
	Button changepicture;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		injector.injectOverlayController( this );
		setContentView( R.layout.overlay_view );
		new OverlayViewController_ViewBinding( this, getWindow().getDecorView() );
		sMessageHandler = new Handler( msg -> true );

		// Nothing here runs before the licence is agreed to.
		if( !LicencePresenter.isAgreed( this ) )
		{
			startActivityForResult( new Intent( this, LicenceActivity.class ), REQUEST_LICENCE );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if( requestCode == REQUEST_LICENCE && !LicencePresenter.isAgreed( this ) )
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		sMessageHandler = null;
		super.onDestroy();
	}

	void onClickGroupLive()
	{
	}
}

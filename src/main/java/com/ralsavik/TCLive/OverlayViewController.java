package com.ralsavik.TCLive;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import app.camera.size.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralsavik.TCLive.Model.LiveModeManager;
import com.ralsavik.TCLive.Model.LiveStreamer.LiveStreamerDelegate;
import com.ralsavik.TCLive.Model.PreviewView;
import com.ralsavik.TCLive.Model.TCAnimationManager;
import com.ralsavik.TCLive.Model.TelopQueue;
import com.ralsavik.TCLive.activity.BaseActivity;
import com.ralsavik.TCLive.activity.ImageCropActivity;
import com.ralsavik.TCLive.dialog.RadioPictureSelectDialog;
import com.ralsavik.TCLive.dialog.SolrezaJoinRequestingDialog;
import com.ralsavik.TCLive.intagram.InstagramChoosePictureActivity;
import com.ralsavik.TCLive.intagram.event.PictureSelectedEvent;
import com.ralsavik.TCLive.license.LicenceActivity;
import com.ralsavik.TCLive.license.LicencePresenter;
import com.ralsavik.TCLive.session.Session;
import com.ralsavik.TCLive.session.SessionObserver;
import com.ralsavik.TCLive.screencast.view.ScreenCastParameter;
import com.ralsavik.TCLive.streamer.DelegatingLiveStreamer;
import com.ralsavik.TCLive.support.IntentLauncher;
import com.ralsavik.TCLive.ui.live.SwitchLiveOrientationButton;
import com.ralsavik.Utility.AudioSourceProvider;
import com.ralsavik.Utility.AudioSourceProviderImpl2;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.domainmodule.infra.live.AudioCodec;
import com.ralsavik.domainmodule.infra.live.LiveMode;
import com.ralsavik.domainmodule.infra.live.VideoCodec;
import com.ralsavik.streaming.recoder.audio.AudioOutputSource;
import com.ralsavik.streaming.solreza.widget.SolrezaStreamView;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import shared.collabo.media.manifest.SolrezaManifestKt;
import timber.log.Timber;

/**
 * The main broadcast screen: camera preview, live start and stop, and the controls around them.
 */
public class OverlayViewController extends BaseActivity implements SessionObserver, LiveStreamerDelegate, RadioPictureSelectDialog.Callback, SolrezaJoinRequestingDialog.Callback
{
	private static final int REQUEST_LICENCE = 1;
	private static final int REQUEST_INFORMATION = 2;
	private static final int REQUEST_LIVE_MODE = 3;
	private static final int REQUEST_PICK_IMAGE = 4;
	private static final int REQUEST_SETTINGS = 5;
	/** The code ItemsPanel opens the item page's links with. */
	private static final int REQUEST_ITEM_PAGE = 6;
	/** The code ImageCropActivity.startCropLandscape/startCropPortrait use for both orientations. */
	private static final int REQUEST_CROP_IMAGE = 6001;
	/** Every this many finished lives the app asks once to be rated. */
	private static final int RATE_APP_EVERY = 5;

	/**
	 * Set while this screen is up; RemoteActionReceiver waits for it and hands its extras here.
	 */
	public static Handler sMessageHandler;

	Session session;
	BluetoothHeadsetClient bluetoothClient;

	/**
	 * True from a live's start until its stop.
	 */
	public boolean isLive;
	private boolean audioMuted;
	private LiveModeManager liveModeManager;
	DelegatingLiveStreamer streamer;
	/** Routes the live's sound through a Bluetooth headset (SCO) while one is connected. */
	AudioSourceProvider audioSource;
	/**
	 * The comment list; null until the comment part is set up.
	 */
	TwitViewController twitViewController;
	TelopQueue telopQueue;
	TCAnimationManager animationManager;
	ItemsPanel itemsPanel;
	PreviewView previewView;
	/**
	 * The id of the running live, 0 while none is known.
	 */
	long movieId;
	private final Handler timerHandler = new Handler( Looper.getMainLooper() );
	private final Runnable timerTick = new Runnable()
	{
		@Override
		public void run()
		{
			long seconds = ( System.currentTimeMillis() - streamer.getStartDate().getTime() ) / 1000;
			mTimerLabel.setText( String.format( Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60 ) );
			// The legacy streamer has no stream, and no byte count, until the server accepted the live.
			if( streamer.isLiveStreamed() )
			{
				mTotalBytesLabel.setText( String.format( Locale.US, "%d KB", streamer.getStreamBytes() / 1024 ) );
			}
			timerHandler.postDelayed( this, 1000 );
		}
	};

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
	/**
	 * In a group live: the members who joined (newest last), and the view that plays what they send.
	 */
	final List<String> solrezaMembers = new ArrayList<>();
	SolrezaStreamView solrezaMemberView;
	FrameLayout layout;
	Button changepicture;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		injector.injectOverlayController( this );
		setContentView( R.layout.overlay_view );
		new OverlayViewController_ViewBinding( this, getWindow().getDecorView() );
		// A remote action's extras reach this screen as if it had been started with them.
		sMessageHandler = new Handler( msg -> {
			getIntent().putExtras( msg.getData() );
			joinRemoteGroup();
			return true;
		} );

		if( !LicencePresenter.isAgreed( this ) )
		{
			startActivityForResult( new Intent( this, LicenceActivity.class ), REQUEST_LICENCE );
		}

		liveModeManager = BaseApplication.from( this ).getLiveState();
		streamer = new DelegatingLiveStreamer( this );
		audioSource = new AudioSourceProviderImpl2( bluetoothClient );
		audioSource.enabled();
		streamer.setAudioSource( audioSource );
		mLiveButton.setOnClickListener( v -> toggleLive() );
		mMuteButton.setOnClickListener( v -> toggleMute() );
		mViewerAppButton.setOnClickListener( v -> new IntentLauncher( this ).launchViewerWithFallback() );
		switchLiveOrientationButton.setCallback( new SwitchLiveOrientationButton.OrientationListener()
		{
			@Override
			public void onPortrait()
			{
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				streamer.setPortraitMode( true, 9f / 16f );
			}

			@Override
			public void onLandscape()
			{
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
				streamer.setPortraitMode( false, 16f / 9f );
			}
		} );
		mStatusLabel.setText( R.string.status_ready );
		mReachabilityLabel.setText( BaseApplication.from( this ).isNetworkConnected() ? R.string.status_online : R.string.status_offline );

		// Camera preview: the camera opens when the preview's surface is created, and its clipping delegate draws
		// into the encoder's input surface (onSurfaceReady). The legacy streamer asks for each frame (onFrameReady);
		// the preview hands it the camera's frame, and the frame that the VP8 encoder made of it.
		previewView = new PreviewView( this, false, Stdlib.MOVIE_WIDTH, true, true )
		{
			@Override
			public void onPreviewData( byte[] data )
			{
				streamer.onCameraFrame( this, data );
			}

			@Override
			public void onEncodedFrame( byte[] data )
			{
				streamer.sendAudioData( data );
			}
		};
		layout.addView( previewView );
		previewView.attachContainer( layout, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, true );
		mCameraToggleButton.setOnClickListener( v -> toggleCamera() );
		mTorchToggleButton.setOnClickListener( v -> toggleTorch() );
		mAutoFocusButton.setOnClickListener( v -> previewView.autoFocus() );
		mCategorySelectButton.setOnClickListener( v -> com.ralsavik.settingsmodule.ui.LiveSettingsCategoryActivity.Launcher.start( this, isLive ) );

		// Telops: the bar's text goes to the viewers through the streamer; items and gifts go through the queue.
		mTelopAddButton.setOnClickListener( v -> setTelop( mTelopTextField.getText().toString() ) );
		mTelopRemoveButton.setOnClickListener( v -> setTelop( "" ) );
		mTelopEnqButton.setOnClickListener( v -> streamer.sendEnquete( mTelopTextField.getText().toString() ) );
		animationManager = new TCAnimationManager();
		animationManager.init( mAnimationWebView );
		// A frame item brings up the hide-frame button (showHideFrameButton); it clears the frame.
		mHideFrameButton.setOnClickListener( v -> {
			telopQueue.sendCommand( "" );
			mHideFrameButton.setVisibility( View.GONE );
		} );
		telopQueue = new TelopQueue( this, BaseApplication.from( this ), (ViewGroup) mTelopBarRelativeLayout.getParent(), animationManager );

		// Comments: the list page, its update and post buttons.
		twitViewController = new TwitViewController( BaseApplication.from( this ), this, session, findViewById( R.id.CommentWebView ), findViewById( R.id.CommentStatusText ), findViewById( R.id.CommentProgressBar ) );
		twitViewController.initialize();
		mUpdateButton.setOnClickListener( v -> {
			mUpdateButton.setEnabled( false );
			twitViewController.updateTimeline( false );
		} );
		mPostButton.setOnClickListener( v -> {
			mPostButton.setEnabled( false );
			new CommentPostDialog( BaseApplication.from( this ), this ).show( false );
		} );

		// Items: the user's item page, loaded as the list shows; the panel leaves hiding its view to this screen.
		// ItemsPanel syncs the cookies it is handed through CookieSyncManager, which must exist first.
		CookieSyncManager.createInstance( this );
		itemsPanel = new ItemsPanel( mItemWebView, BaseApplication.from( this ), this );
		itemsPanel.showLoading( 0 );
		mItemWebView.setVisibility( View.GONE );
		mToggleItemListButton.setOnClickListener( v -> {
			itemsPanel.setTargetUser( BaseApplication.from( this ).getCurrentUserId() );
			itemsPanel.toggle();
			mItemWebView.setVisibility( itemsPanel.isVisible() ? View.VISIBLE : View.GONE );
		} );

		// Group live: the kick-out button removes the newest member; it shows while there is one.
		mSolrezaKickoutButton.setVisibility( View.GONE );
		mSolrezaKickoutButton.setOnClickListener( v -> streamer.kickOutMember( solrezaMembers.get( solrezaMembers.size() - 1 ) ) );

		EventBus.getDefault().register( this );
		changepicture.setOnClickListener( v -> RadioPictureSelectDialog.show( getSupportFragmentManager(), BaseApplication.from( this ).userSession.isLoggedIn(), false ) );
		mHistoryButton.setOnClickListener( v -> InformationViewController.startInformation( this, null, REQUEST_INFORMATION ) );
		mSettingButton.setOnClickListener( v -> com.ralsavik.settingsmodule.ui.SettingsActivity.start( this, isLive, false, REQUEST_SETTINGS ) );
		mLiveModeButton.setOnClickListener( v -> VideoModeViewController.launch( this, REQUEST_LIVE_MODE,
				isLive ? liveModeManager.getCurrentModeId( !Stdlib.isCameraAvailable() ) : null, isLive,
				new ScreenCastParameter( mTelopLabel.getText().toString(), BaseApplication.from( this ).userSession.getCategoryId(), getHashtag(), null, null, audioMuted, null ) ) );
		showLiveMode();
		joinRemoteGroup();
	}

	/**
	 * The live mode's title on its button, and its zoom (the mode line's zoom field) on the zoom label.
	 */
	private void showLiveMode()
	{
		mLiveModeButton.setText( liveModeManager.getCurrentModeTitle( !Stdlib.isCameraAvailable() ) );
		String[] mode = liveModeManager.getCurrentMode( !Stdlib.isCameraAvailable() ).split( "," );
		mZoomLabel.setText( mode.length < 24 ? "" : "x" + mode[ Stdlib.isCameraAvailable() ? 14 : 15 ] );
	}

	/**
	 * A remote action's group (mSolrezaInfo, the group's id): the live starts in the served group-client mode as
	 * a member of that group.
	 */
	private void joinRemoteGroup()
	{
		Object group = getIntent().getSerializableExtra( "mSolrezaInfo" );
		if( group != null && !isLive )
		{
			selectServedMode( ".solreza.client", () -> toggleLive( Long.valueOf( String.valueOf( group ) ) ) );
		}
	}

	// Change picture (RadioPictureSelectDialog.Callback)

	@Override
	public void onGallerySelected()
	{
		Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
		intent.setType( "image/*" );
		try
		{
			startActivityForResult( intent, REQUEST_PICK_IMAGE );
		}
		catch( ActivityNotFoundException e )
		{
			Timber.e( e );
		}
	}

	@Override
	public void onInstagramSelected()
	{
		InstagramChoosePictureActivity.start( this );
	}

	@Override
	public void onDefaultSelected()
	{
		streamer.setThumbnail( BitmapFactory.decodeResource( getResources(), R.drawable.bg_user_default ) );
	}

	@Subscribe( threadMode = ThreadMode.MAIN )
	public void onPictureSelected( PictureSelectedEvent event )
	{
		String url = event.getPicture().getImageUrl();
		new Thread( () -> {
			try
			{
				Bitmap bitmap = Picasso.get().load( url ).get();
				runOnUiThread( () -> streamer.setThumbnail( bitmap ) );
			}
			catch( IOException e )
			{
				Timber.e( e );
			}
		} ).start();
	}

	// After a live (SubSaveVideoViewController)

	public void collapseLiveIndicator()
	{
		mStatusLabel.setText( R.string.status_ready );
		mViewerLabel.setText( getString( R.string.viewer_count, 0 ) );
	}

	public void resetTimerDisplay()
	{
		mTimerLabel.setText( String.format( Locale.US, "%02d:%02d:%02d", 0, 0, 0 ) );
		mTotalBytesLabel.setText( String.format( Locale.US, "%d KB", 0 ) );
	}

	/**
	 * Counts the finished lives and, every RATE_APP_EVERY of them, offers the app's store page.
	 */
	public void requestRateApp()
	{
		SharedPreferences prefs = getSharedPreferences( "TCViewer", MODE_PRIVATE );
		int lives = prefs.getInt( "pref_key_finished_lives", 0 ) + 1;
		prefs.edit().putInt( "pref_key_finished_lives", lives ).apply();
		if( lives % RATE_APP_EVERY != 0 )
		{
			return;
		}
		new AlertDialog.Builder( this )
				.setMessage( R.string.rate_app_message )
				.setPositiveButton( android.R.string.ok, ( dialog, which ) -> {
					try
					{
						startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + getPackageName() ) ) );
					}
					catch( ActivityNotFoundException e )
					{
						Timber.e( e );
					}
				} )
				.setNegativeButton( android.R.string.cancel, null )
				.show();
	}

	/**
	 * The other camera opens when the preview's surface comes back.
	 */
	private void toggleCamera()
	{
		previewView.toggleFacing();
		layout.removeView( previewView );
		layout.addView( previewView );
	}

	private void toggleTorch()
	{
		if( previewView.isTorchOn() )
		{
			previewView.setFlashMode( Camera.Parameters.FLASH_MODE_OFF );
		}
		else
		{
			previewView.enableTorch();
		}
	}

	private void setTelop( String text )
	{
		streamer.setDescription( text );
		mTelopLabel.setText( text );
	}

	/**
	 * Starts a live with the current live mode, or stops the running one.
	 */
	private void toggleLive()
	{
		toggleLive( null );
	}

	/**
	 * groupId: the group live to join as a member (null for the user's own live).
	 */
	private void toggleLive( Long groupId )
	{
		if( !isLive )
		{
			liveModeManager.applyLiveMode( streamer, !Stdlib.isCameraAvailable(), false );
			// A mode without the camera (the mode line's camera field) sends the chosen picture instead.
			streamer.setAudioOnly( !liveModeManager.createStreamConfig( !Stdlib.isCameraAvailable() ).getUseCamera() );
			streamer.setAudioMuted( audioMuted );
			streamer.startStreaming();
			streamer.startLive( groupId );
			isLive = true;
			mLiveButton.setText( R.string.stop_live );
			mStatusLabel.setText( R.string.status_connecting );
			timerHandler.post( timerTick );
		}
		else
		{
			movieId = streamer.getMovieId();
			streamer.stopStreaming();
			streamer.resetState();
			onLiveStopping();
		}
	}

	private void toggleMute()
	{
		audioMuted = !audioMuted;
		streamer.setAudioMuted( audioMuted );
		mMuteButton.setSelected( audioMuted );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if( requestCode == REQUEST_LICENCE && !LicencePresenter.isAgreed( this ) )
		{
			finish();
		}
		else if( requestCode == REQUEST_LIVE_MODE && resultCode == RESULT_OK && data != null )
		{
			liveModeManager.selectLiveMode( data.getStringExtra( "currentcode" ) );
			showLiveMode();
			if( isLive )
			{
				liveModeManager.applyLiveMode( streamer, !Stdlib.isCameraAvailable(), true );
			}
		}
		else if( ( requestCode == REQUEST_INFORMATION || requestCode == REQUEST_ITEM_PAGE ) && resultCode == RESULT_OK && data != null && data.hasExtra( "frame" ) )
		{
			// The frame chosen on an information page shows on the animation page.
			telopQueue.sendCommand( data.getStringExtra( "frame" ) );
		}
		else if( requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null )
		{
			if( isLandscape() )
			{
				ImageCropActivity.startCropLandscape( this, data.getData() );
			}
			else
			{
				ImageCropActivity.startCropPortrait( this, data.getData() );
			}
		}
		else if( requestCode == REQUEST_CROP_IMAGE && resultCode == RESULT_OK && data != null )
		{
			Bitmap picture = BitmapFactory.decodeFile( data.getStringExtra( "result_cropped_file" ) );
			if( picture != null )
			{
				streamer.setThumbnail( picture );
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		sMessageHandler = null;
		EventBus.getDefault().unregister( this );
		timerHandler.removeCallbacks( timerTick );
		if( streamer != null )
		{
			streamer.release();
		}
		audioSource.disable();
		super.onDestroy();
	}

	/**
	 * The app's screens are all hidden: the live stops unless the live settings keep it on in the background.
	 */
	@Override
	public void onTrimMemory( int level )
	{
		super.onTrimMemory( level );
		if( level == TRIM_MEMORY_UI_HIDDEN && isLive && !BaseApplication.from( this ).userSession.getBackgroundLive() )
		{
			toggleLive();
		}
	}

	/**
	 * After a streamer's error has ended the live, the live starts again when the live settings ask to reconnect.
	 */
	private void restartAfterError()
	{
		if( !isLive && BaseApplication.from( this ).userSession.getReconnectMode() )
		{
			toggleLive();
		}
	}

	public void showHideFrameButton()
	{
		mHideFrameButton.setVisibility( View.VISIBLE );
	}

	public boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void enableUpdateButton()
	{
		mUpdateButton.setEnabled( true );
	}

	public String getHashtag()
	{
		String hashtags = BaseApplication.from( this ).userSession.getHashtags();
		return hashtags == null || hashtags.equals( "#" ) ? "" : hashtags;
	}

	public String getTweetHashtag()
	{
		return getHashtag();
	}

	public boolean isLive2()
	{
		return isLive && streamer.isLiveStreamed();
	}

	public long getMovieId()
	{
		return isLive ? streamer.getMovieId() : movieId;
	}

	public String getMovieIdString()
	{
		return String.valueOf( getMovieId() );
	}

	public void updateComments()
	{
		if( twitViewController != null )
		{
			twitViewController.updateMentions( false );
		}
	}

	public void onCommentDialogDismissed()
	{
		mPostButton.setEnabled( true );
	}

	public void showCommentMenu( String commentId, String screenName, String text )
	{
		CommentPostDialog dialog = new CommentPostDialog( BaseApplication.from( this ), this );
		dialog.show( false );
		dialog.prefillMention( screenName, commentId );
	}

	// The streamer's reports: they come from its own threads.

	@Override
	public void onStreamStarted()
	{
		runOnUiThread( () -> mStatusLabel.setText( R.string.status_live ) );
	}

	@Override
	public void onAuthSucceeded()
	{
		runOnUiThread( () -> mStatusLabel.setText( R.string.status_live ) );
	}

	@Override
	public void onLiveStopping()
	{
		long liveId = streamer.getMovieId();
		runOnUiThread( () -> {
			boolean wasLive = isLive;
			isLive = false;
			timerHandler.removeCallbacks( timerTick );
			previewView.stopRecording();
			mLiveButton.setText( R.string.start_live );
			mStatusLabel.setText( R.string.status_ready );
			if( liveId > 0 && movieId <= 0 )
			{
				movieId = liveId;
			}
			// Asked once per live: this report can come both from the button and from the streamer.
			if( wasLive && movieId > 0 )
			{
				new SubSaveVideoViewController( BaseApplication.from( this ), this, movieId ).show();
				movieId = 0;
			}
		} );
	}

	@Override
	public void onStatsUpdated( float kbps, float fps, float buffer, float delay )
	{
		runOnUiThread( () -> {
			bitRateLabel.setText( String.format( Locale.US, "%.0f kbps", kbps ) );
			mFPSLabel.setText( String.format( Locale.US, "%.1f fps", fps ) );
		} );
	}

	@Override
	public void onFrameRateEstimated( float frameRate )
	{
		runOnUiThread( () -> mFPSLabel.setText( String.format( Locale.US, "%.1f fps", frameRate ) ) );
	}

	@Override
	public void onViewerJoined( int viewerCount, int total )
	{
		onViewerCountChanged( viewerCount );
	}

	@Override
	public void onViewerCountChanged( int viewerCount )
	{
		runOnUiThread( () -> mViewerLabel.setText( getString( R.string.viewer_count, viewerCount ) ) );
	}

	@Override
	public void onError( int errorCode )
	{
		runOnUiThread( () -> {
			Html5ErrorCode code = Html5ErrorCode.Companion.of( errorCode );
			String message = code == null ? null : code.errorMessage( this );
			mStatusLabel.setText( message != null ? message : getString( R.string.status_error, errorCode ) );
			// 4: the live ended as it should (its time was up).
			if( errorCode != 4 )
			{
				restartAfterError();
			}
		} );
	}

	@Override
	public void onClosed( int errorCode )
	{
		onLiveStopping();
		onError( errorCode );
	}

	@Override
	public void onTelopReceived( String text )
	{
		runOnUiThread( () -> mTelopLabel.setText( text ) );
	}

	@Override
	public void onMessageReceived( String text )
	{
		runOnUiThread( () -> mStatusLabel.setText( text ) );
	}

	@Override
	public boolean isSendingPaused()
	{
		return false;
	}

	@Override
	public boolean isAudioMuted()
	{
		return audioMuted;
	}

	@Override
	public String getDefaultComment()
	{
		return telopQueue.getCommand();
	}

	/**
	 * The microphone's level, 0 to 8 (-1: none), as a bar on the sound level view.
	 */
	@Override
	public void onSoundLevel( int soundLevel )
	{
		runOnUiThread( () -> {
			mSoundLevelView.setVisibility( soundLevel < 0 ? View.GONE : View.VISIBLE );
			mSoundLevelView.setImageLevel( soundLevel * 10000 / 8 );
		} );
	}

	@Override
	public void onVideoLimit( int limit )
	{
	}

	@Override
	public void onReactionReceived( String name, boolean won )
	{
		// The streamers report a server's status or error text here (won: the live goes on).
		runOnUiThread( () -> {
			mStatusLabel.setText( name );
			if( !won )
			{
				restartAfterError();
			}
		} );
	}

	@Override
	public void onItemAdded( String itemLine )
	{
		telopQueue.enqueue( itemLine, twitViewController );
	}

	@Override
	public void onWillEndLive( boolean willEnd )
	{
	}

	@Override
	public void onCommentReceived()
	{
		updateComments();
	}

	@Override
	public void onSolrezaConnected( String userId, String screenName, String pathUrl )
	{
		runOnUiThread( () -> {
			solrezaMembers.add( userId );
			if( solrezaMemberView == null )
			{
				LiveMode mode = liveModeManager.createStreamConfig( !Stdlib.isCameraAvailable() );
				solrezaMemberView = new SolrezaStreamView( this, SolrezaManifestKt.createVideoManifest( mode, VideoCodec.VP8, false, 16f / 9f ),
						SolrezaManifestKt.createAudioManifest( mode, AudioCodec.OPUS ), AudioOutputSource.Music );
				solrezaWindowContainer.addView( solrezaMemberView );
			}
			mSolrezaKickoutButton.setVisibility( View.VISIBLE );
		} );
	}

	@Override
	public void onUserDisconnected( String userId )
	{
		runOnUiThread( () -> {
			solrezaMembers.remove( userId );
			if( solrezaMembers.isEmpty() )
			{
				onSolrezaExit();
			}
		} );
	}

	@Override
	public void onDenyReceived( String message, boolean flag )
	{
	}

	@Override
	public void onSolrezaRequest( String userId, String screenName, String name, String pathUrl )
	{
		runOnUiThread( () -> SolrezaJoinRequestingDialog.newInstance( userId, screenName, name, pathUrl ).show( getSupportFragmentManager(), "solreza_request" ) );
	}

	@Override
	public void onAcceptRequest( String userId )
	{
		streamer.answerJoinRequest( true, userId );
	}

	@Override
	public void onDenyRequest( String userId )
	{
		streamer.answerJoinRequest( false, userId );
	}

	@Override
	public void onSolrezaWaiting()
	{
	}

	@Override
	public void onSolrezaExit()
	{
		runOnUiThread( () -> {
			solrezaMembers.clear();
			solrezaWindowContainer.removeAllViews();
			solrezaMemberView = null;
			mSolrezaKickoutButton.setVisibility( View.GONE );
		} );
	}

	@Override
	public void onContinue()
	{
	}

	@Override
	public void onFrameReady( boolean ready )
	{
		runOnUiThread( () -> previewView.setDispatchFlag( ready ) );
	}

	@Override
	public void onEncoderFrameRate( float frameRate )
	{
		previewView.setEncoderFrameRate( frameRate );
	}

	@Override
	public void onSettingsChanged()
	{
	}

	@Override
	public void onUserEdited( String userId )
	{
		twitViewController.showUserEditing( userId );
	}

	@Override
	public void onSurfaceReady( Surface surface, Size size )
	{
		previewView.startRecording( surface, size );
	}

	/**
	 * A member's still picture (sent while its live is sound only).
	 */
	@Override
	public void onEncodedFrame( byte[] bytes )
	{
		Bitmap picture = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
		runOnUiThread( () -> {
			if( solrezaMemberView != null && picture != null )
			{
				solrezaMemberView.showBitmap( picture );
			}
		} );
	}

	/**
	 * The members' sound (Opus) and video (VP8), by their time in ms.
	 */
	@Override
	public void onRawPacket( int typeId, byte[] bytes )
	{
		runOnUiThread( () -> {
			if( solrezaMemberView != null )
			{
				solrezaMemberView.feedAudio( bytes, typeId );
			}
		} );
	}

	@Override
	public void onBufferWaiting()
	{
	}

	@Override
	public void onCustomPacket( int typeId, byte[] bytes )
	{
		runOnUiThread( () -> {
			if( solrezaMemberView != null )
			{
				solrezaMemberView.feedVideo( bytes, null, typeId );
			}
		} );
	}

	/**
	 * A group live is a live mode of the served list: the button picks the group mode (fetching the list
	 * first), or the default mode again when a group mode is picked. The mode stays as it is during a live.
	 */
	void onClickGroupLive()
	{
		if( isLive )
		{
			Toast.makeText( this, R.string.group_disabled_on_live, Toast.LENGTH_SHORT ).show();
		}
		else if( liveModeManager.isSolreza() )
		{
			liveModeManager.resetLiveMode();
			showLiveMode();
		}
		else
		{
			selectServedMode( ".solreza", () -> {} );
		}
	}

	/**
	 * Fetches the served mode list, picks the first mode whose id ends with suffix, then runs then.
	 */
	private void selectServedMode( String suffix, Runnable then )
	{
		liveModeManager.fetchLiveModeList( new Handler( Looper.getMainLooper(), msg -> {
			for( String mode : liveModeManager.getLiveModeList() )
			{
				String id = mode.split( "," )[ 0 ];
				if( id.endsWith( suffix ) )
				{
					liveModeManager.selectLiveMode( id );
					break;
				}
			}
			showLiveMode();
			then.run();
			return true;
		} ) );
	}
}

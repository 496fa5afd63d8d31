/*
 * Per-activity injection entry points. BaseActivity keeps one as its injector, and
 * DaggerAppComponent's inner implementation fills each target's dependencies when the matching
 * method is called.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.TCLive.OverlayViewController;
import com.ralsavik.TCLive.VideoModeViewController;
import com.ralsavik.TCLive.intagram.InstagramChoosePictureActivity;
import com.ralsavik.TCLive.license.LicenceActivity;

public interface ActivityInjector
{

	void injectOverlayController( OverlayViewController controller );

	void injectLicence( LicenceActivity licenceActivity );

	void injectInstagramPicker( InstagramChoosePictureActivity ac );

	void injectVideoModeController(VideoModeViewController videoModeViewController);

}

package com.ralsavik.TCLive.license;

/**
 * The licence screen as its presenter sees it.
 */
public interface LicenceView
{
	void showLicence( String url );

	/**
	 * The licence is agreed to: the screen closes and the caller goes on.
	 */
	void onAgreed();
}

package com.ralsavik.TCLive.license;

public interface LicenceActions
{
	void loadLicence();

	void agree();
}

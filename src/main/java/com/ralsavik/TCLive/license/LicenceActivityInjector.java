package com.ralsavik.TCLive.license;

public final class LicenceActivityInjector
{
	public static void injectActions( LicenceActivity instance, LicenceActions actions )
	{
		instance.actions = actions;
	}
}

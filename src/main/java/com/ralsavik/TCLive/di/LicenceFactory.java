/*
 * Gets licence actions for the activity from its module, using the application, and rejects a null
 * result with NullPointerException.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.license.LicenceActions;

import dagger.internal.Preconditions;

public final class LicenceFactory
{
	public static LicenceActions provideLicence( ActivityModule instance, BaseApplication application )
	{
		LicenceActions actions = instance.provideLicence(application);
		Preconditions.checkNotNull(actions, "Cannot return null from a non-@Nullable @Provides method");
		return actions;
	}
}

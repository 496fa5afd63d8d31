/*
 * Gets an ImagePresenter from the activity module using the given account linker, throwing
 * NullPointerException if the module returns null.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.TCLive.intagram.ImagePresenter;
import com.ralsavik.TCLive.accountlink.AccountLinker;

import dagger.internal.Preconditions;

public final class InstagramFactory
{
	public static ImagePresenter provideInstagram( ActivityModule instance, AccountLinker linker )
	{
		ImagePresenter presenter = instance.provideInstagram(linker);
		Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
		return presenter;
	}
}

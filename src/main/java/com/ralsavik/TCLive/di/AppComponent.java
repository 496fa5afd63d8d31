/*
 * Root injection graph: injects the application and creates per-activity injectors.
 */
package com.ralsavik.TCLive.di;

import com.ralsavik.TCLive.BaseApplication;

public interface AppComponent
{
	void inject(BaseApplication app);

	ActivityInjector activityComponent(ActivityModule activityModule);
}

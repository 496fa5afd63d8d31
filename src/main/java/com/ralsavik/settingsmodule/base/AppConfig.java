/*
 * Holds a shared, mutable host name, empty at start, which the settings presenters put into the
 * https page addresses they open.
 */
package com.ralsavik.settingsmodule.base;

import androidx.annotation.NonNull;

public class AppConfig {
	@NonNull
	public static String host = "";
}

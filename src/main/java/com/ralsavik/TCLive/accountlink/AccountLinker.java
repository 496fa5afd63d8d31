package com.ralsavik.TCLive.accountlink;

/**
 * Reaches the accounts linked to the signed-in user.
 */
public interface AccountLinker
{
	/**
	 * Answers on the default bus: ImagesLoadedEvent, or LoadErrorEvent.
	 */
	void loadInstagramImages();
}

/*
 * Callbacks a screen-cast screen implements so other code can update elapsed time, viewer counts,
 * comments and notices, and can end the broadcast or close the service.
 */
package com.ralsavik.TCLive.screencast.ui

import com.ralsavik.TCLive.screencast.model.api.ScreenCastCommentItem

/**
 * Screen-cast screen callbacks; showEndNotice takes remaining and elapsed seconds, then viewer counts.
 */
interface ScreenCastView {
    fun showMessage(message: String)
    fun setElapsedTime(seconds: Int)
    fun setViewerCounts(current:Int,total:Int)
    fun showItem(imageUrl: String, message: String)
    fun setItems(items: List<ScreenCastCommentItem>)
    fun closeService()
    fun showExtendedNotice()
    fun showEndNotice(remainingSeconds: Int, elapsedSeconds: Int, currentViewers: Int, totalViewers: Int)
    fun showPostComment(initialMessage: String, movieId: String)
    fun showToast(message: String)
    fun stopBroadcast()
    /**
     * The message may be null, so implementations must handle an end without any text.
     */
    fun onBroadcastEnded(message: String?)
    fun hideStartingView()
    fun showLiveInfoView()
}

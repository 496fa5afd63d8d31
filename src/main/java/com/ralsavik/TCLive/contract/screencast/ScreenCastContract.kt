package com.ralsavik.TCLive.contract.screencast

/**
 * The screen-cast presenter as its view sees it; the view side is screencast.ui.ScreenCastView.
 */
interface ScreenCastContract {
    /**
     * Ends the broadcast and returns the view to its pre-live state; a null message shows the
     * default stop message.
     */
    fun showError(message: String?)
}

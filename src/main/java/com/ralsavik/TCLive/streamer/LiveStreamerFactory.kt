/*
 * Chooses a LiveType from whether a live id is stored, the enquete flag, the application's solreza
 * mode and the device API level, then builds the matching streamer. createStreamer returns the
 * streamer paired with its type so the caller can keep both. Each call builds a new streamer
 * object.
 */
package com.ralsavik.TCLive.streamer

import android.os.Build
import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.TCLive.Model.LiveStreamer.LiveStreamerDelegate

class LiveStreamerFactory {
    /**
     * A stored live id or an enquete forces Old on every API level. Otherwise streaming picks a
     * solreza type and non-streaming picks Html5, and below API level 21 these fall back to
     * NewSolrezaApi15 and Old.
     */
    private fun resolveLiveType(
        application: BaseApplication,
        hasLiveId: Boolean,
        isEnquete: Boolean
    ): LiveType {
        // This check comes first, so a live id or an enquete overrides solreza mode. For example,
        // with solreza mode on and hasLiveId true, the result is still Old.
        return if (hasLiveId || isEnquete) {
            LiveType.Old
        } else if (application.isSolrezaMode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                LiveType.NewSolrezaApi15
            } else {
                LiveType.NewSolrezaApi21
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                LiveType.Old
            } else {
                LiveType.Html5
            }
        }
    }

    fun createStreamer(
        application: BaseApplication,
        hasLiveId: Boolean,
        isEnquete: Boolean,
        delegate: LiveStreamerDelegate
    ): Pair<LiveStreamer, LiveType> {
        val type = resolveLiveType(application, hasLiveId, isEnquete)
        // The when covers all four LiveType values as an expression, so adding a value to the enum
        // requires a branch here.
        val streamer = when (type) {
            // Only Old uses the adapter around the Model streamer. Both solreza types get their
            // own new SolrezaStreamerProvider.
            LiveType.Old -> LiveStreamerAdapter(
                com.ralsavik.TCLive.Model.LiveStreamer(application, delegate)
            )

            LiveType.Html5 -> {
                Html5LiveStreamer.create(application, delegate)
            }

            LiveType.NewSolrezaApi15 -> {
                SolrezaLiveStreamer2Api15(
                    SolrezaStreamerProvider(application),
                    delegate
                )
            }

            LiveType.NewSolrezaApi21 -> {
                SolrezaLiveStreamer2Api21(
                    SolrezaStreamerProvider(application),
                    delegate
                )
            }
        }
        return Pair(streamer, type)
    }
}

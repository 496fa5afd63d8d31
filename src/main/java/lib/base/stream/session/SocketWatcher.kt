package lib.base.stream.session

import com.ralsavik.streaming.codec.core.PresentationTimeUs
import com.ralsavik.streaming.solreza.websocket.SolrezaBinaryChannel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Sends a timestamp (ping) frame on the current socket every INTERVAL_MS; the server answers each
 * with a pong carrying the same time.
 */
class SocketWatcher {
    private var disposable: Disposable? = null

    fun start(socket: () -> SolrezaBinaryChannel?) {
        stop()
        // The pings carry the milliseconds elapsed since this start.
        val startMs = System.nanoTime() / 1000 / 1000
        disposable = Observable.interval(0L, INTERVAL_MS, TimeUnit.MILLISECONDS)
            .subscribe { socket()?.sendTimestamp(startMs, PresentationTimeUs.now()) }
    }

    fun stop() {
        disposable?.takeUnless { it.isDisposed }?.dispose()
        disposable = null
    }

    companion object {
        private const val INTERVAL_MS = 3000L
    }
}

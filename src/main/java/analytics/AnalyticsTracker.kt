package analytics

import android.os.Handler
import android.os.Looper

/**
 * Posts work to the main thread (App.uiExecutor).
 */
class AnalyticsTracker {
    private val handler = Handler(Looper.getMainLooper())

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }
}

package tasks

import albetra.core.activity.MainActivity
import albetra.core.model.ImagePart
import analytics.AnalyticsTracker
import android.graphics.Bitmap
import app.dialogs.ImageUtils
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor

/**
 * Composes the avatar parts into one bitmap on the background executor and hands it to the
 * callback on the main thread. A renderer that was cancelled (or whose queue was cleared) before
 * that delivers nothing.
 */
class PreviewRenderer(private val executor: Executor, private val poster: AnalyticsTracker, @JvmField var callback: Callback?) {
    @JvmField var cancelled = false

    /** The part lists still waiting to be drawn. */
    @JvmField val queue = ConcurrentLinkedQueue<List<ImagePart>>()

    fun start(activity: MainActivity, parts: List<ImagePart>, width: Int, height: Int, orientation: Int) {
        queue.add(ArrayList(parts))
        val context = activity.applicationContext
        executor.execute {
            val request = queue.poll()
            if (request != null && !cancelled) {
                val bitmap = ImageUtils.composeImages(context, request, orientation, width, height)
                poster.post {
                    if (!cancelled) callback?.onRendered(bitmap)
                }
            }
        }
    }

    /** bitmap is null when it could not be allocated. */
    fun interface Callback {
        fun onRendered(bitmap: Bitmap?)
    }
}

package bitmaps

import analytics.AnalyticsTracker
import android.widget.ImageView
import cache.BitmapCache
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * One load of a catalogue part (imageName) at width x height into target, through imageCache,
 * run by tasks.LoadRunnable mode 24; the result is posted through poster unless cancelled.
 */
class BitmapLoadTask(executor: Executor, val poster: AnalyticsTracker) {
    @Volatile
    var cancelled = false
    var target: WeakReference<ImageView> = WeakReference(null)
    var isHeader = false
    var imageName = ""
    var imageCache: BitmapCache? = null
    var width = 0
    var height = 0
}

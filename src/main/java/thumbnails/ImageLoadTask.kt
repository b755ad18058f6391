package thumbnails

import analytics.AnalyticsTracker
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * One load of a saved gallery image (path, a name in filesDir/gallery) into target, run by
 * tasks.LoadRunnable mode 23; the result is posted through source unless cancelled.
 */
class ImageLoadTask {
    @Volatile
    var cancelled = false
    var source: AnalyticsTracker? = null
    var target: WeakReference<ImageView> = WeakReference(null)
    var path: String? = null
}

package app.banner

import analytics.AnalyticsTracker
import android.content.Context
import android.graphics.Bitmap
import java.util.concurrent.ThreadPoolExecutor

/**
 * Decodes the drawables imageIds at about width x height on executor (AdBannerTask) and hands
 * them to callbacks on the main thread. A screen drops an old loader by clearing callbacks and
 * items.
 */
class AdBannerLoader(
    val context: Context,
    val executor: ThreadPoolExecutor,
    val uiExecutor: AnalyticsTracker
) {
    var callbacks: ((List<Bitmap?>) -> Unit)? = null
    val items = ArrayList<Bitmap?>()
    var imageIds = IntArray(0)
    var width = 0
    var height = 0
}

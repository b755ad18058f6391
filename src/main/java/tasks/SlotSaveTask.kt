package tasks

import albetra.core.activity.MainActivity
import albetra.core.model.ImagePart
import analytics.AnalyticsTracker
import android.graphics.Bitmap
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * One save of an image into gallery slot [slot], run by SaveRunnable: parts composed (mode 0) or
 * bitmap as it is (mode 1). callback is told on the main thread; cancelSaveTask detaches it.
 */
class SlotSaveTask(activity: MainActivity, @JvmField val executor: Executor, @JvmField val poster: AnalyticsTracker) {
    @JvmField var slot = -1
    @JvmField var bitmap: Bitmap? = null
    @JvmField val parts = ArrayList<ImagePart>()
    @JvmField var callback: Callback? = null
    @JvmField val activityRef = WeakReference(activity)

    /** name is the image file stored in the slot, or null when no image could be written. */
    fun interface Callback {
        fun onSaved(slot: Int, name: String?)
    }
}

/*
 * Saves each list of image layers as a PNG file in the app's "gallery" folder and reports the
 * results through the tracker held in the shared FourValueHolder. That holder carries the tracker
 * in c, a weak context in d, the layer lists in e and an activity holder in f. Mode 0 does the
 * saving. It posts copies of this task with mode 1 first and mode 2 last, so a loading indicator
 * brackets the work. Each saved or empty entry also posts a DispatchTask with its index.
 */
package gallery

import analytics.AnalyticsTracker
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import albetra.core.activity.MainActivity
import app.holder.FourValueHolder
import albetra.core.model.ImagePart
import app.data.AppContainer
import app.dialogs.ImageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.tasks.ActivityHolder
import app.tasks.DispatchTask
import app.profile.ui.GalleryScreenView
import platform.Screens

// mode: 0 saves the images, 1 runs on start, 2 runs on completion.
class SaveGalleryTask(
    private val state: FourValueHolder,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> { // execute
                val handler = state.c as AnalyticsTracker
                handler.post(SaveGalleryTask(state, 1))
                // The context is only weakly held. If it has been collected, completion is still
                // posted so the loading indicator is hidden.
                val context = (state.d as WeakReference<Context?>).get()
                if (context == null) {
                    handler.post(SaveGalleryTask(state, 2))
                    return
                }
                val galleryDir = File(context.filesDir, "gallery")
                // A folder that is missing and cannot be created also ends with completion and no
                // dispatches.
                if (!galleryDir.exists() && !galleryDir.mkdirs()) {
                    handler.post(SaveGalleryTask(state, 2))
                    return
                }
                val images = (state.e as ArrayList<List<ImagePart>>)
                for (index in images.indices) {
                    val layers = images[index]
                    if (layers.isEmpty()) {
                        // An empty layer list still reports its index, with an empty name, so the
                        // receiver hears about it.
                        handler.post(DispatchTask(state, index, "", DispatchTask.DISPATCH_SAVED_IMAGE))
                        continue
                    }
                    val bitmap = ImageUtils.composeImages(
                        context,
                        layers,
                        context.resources.configuration.orientation,
                        Screens.screenWidth(),
                        Screens.screenHeight()
                    )
                    // A failed composition is skipped with no dispatch, so that index is never
                    // reported.
                    if (bitmap == null) continue
                    // The file is named by the current time to the second and the index, with no
                    // extension, so images saved within one second keep their own files.
                    val timestamp = SimpleDateFormat(
                        "dd_MM_yyyy_HH_mm_ss",
                        Locale.getDefault()
                    ).format(Date(System.currentTimeMillis())) + "_" + index
                    val file = File(galleryDir, timestamp)
                    try {
                        FileOutputStream(file).use { out ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                            // The dispatch is posted whatever compress returns; only an
                            // IOException stops it.
                            handler.post(DispatchTask(state, index, timestamp, DispatchTask.DISPATCH_SAVED_IMAGE))
                        }
                    } catch (_: IOException) {
                        // Removes a partly written file after a write failure; that index gets no
                        // dispatch.
                        file.delete()
                    }
                }
                // Completion is posted once, after every index has been handled.
                handler.post(SaveGalleryTask(state, 2))
            }
            1 -> { // onStart
                (state.f as ActivityHolder?)?.let { holder ->
                    MainActivity.showLoading(holder.activity)
                }
            }
            else -> { // onComplete
                (state.f as ActivityHolder?)?.let { holder ->
                    val activity = holder.activity
                    MainActivity.hideLoading(activity)
                    val container = AppContainer.session
                    // Removes both saved-image preference keys before the gallery screen is
                    // refreshed from the container.
                    val settings = container.store
                    (settings.value as SharedPreferences).edit()
                        .remove("PREF_SAVED_IMAGES")
                        .apply()
                    (settings.value as SharedPreferences).edit()
                        .remove("PREF_SAVED_COUNT")
                        .apply()
                    val screen = activity.findScreen("SCREEN_GALLERY")
                    if (screen is GalleryScreenView) {
                        // Only a screen found under "SCREEN_GALLERY" that is a GalleryScreenView
                        // gets the new list.
                        screen.setImages(container.getSavedImages())
                    }
                    // Releases the loader's activity holder and weak reference, then detaches the
                    // loader from the activity.
                    activity.imageListLoader?.let { loader ->
                        loader.f = null
                        (loader.d as WeakReference<*>).clear()
                        activity.imageListLoader = null
                    }
                }
            }
        }
    }
}

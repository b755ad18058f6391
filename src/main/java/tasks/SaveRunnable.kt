package tasks

import app.data.AppContainer
import app.dialogs.ImageUtils
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import platform.Screens

/**
 * mode 0 composes the task's parts, mode 1 takes its bitmap; either writes the PNG to
 * filesDir/gallery and posts mode 2, which stores the name in the slot and tells the callback.
 * Nothing is stored once the task was detached (callback null).
 */
class SaveRunnable(private val task: SlotSaveTask, private val mode: Int, private val name: String? = null) : Runnable {
    override fun run() {
        when (mode) {
            0, 1 -> {
                val activity = task.activityRef.get() ?: return
                val bitmap = if (mode == 0) {
                    ImageUtils.composeImages(activity, task.parts, activity.resources.configuration.orientation,
                        Screens.screenWidth(), Screens.screenHeight())
                } else {
                    task.bitmap
                }
                var saved: String? = null
                val galleryDir = File(activity.filesDir, "gallery")
                if (bitmap != null && (galleryDir.exists() || galleryDir.mkdirs())) {
                    // The slot number keeps two saves within one second apart.
                    val fileName = SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.getDefault()).format(Date()) + "_" + task.slot
                    try {
                        FileOutputStream(File(galleryDir, fileName)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        saved = fileName
                    } catch (_: IOException) {
                    }
                }
                task.poster.post(SaveRunnable(task, 2, saved))
            }
            else -> {
                val callback = task.callback ?: return
                if (name != null) {
                    AppContainer.session.saveImage(task.slot, name)
                }
                callback.onSaved(task.slot, name)
            }
        }
    }
}

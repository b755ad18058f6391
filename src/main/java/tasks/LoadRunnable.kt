package tasks

import albetra.core.App
import android.graphics.BitmapFactory
import app.dialogs.BitmapLoader
import bitmaps.BitmapLoadTask
import thumbnails.ImageLoadTask
import util.ImageFiles

/**
 * Runs one image load on a background thread and posts the result to the main thread, where it is
 * set only if the load was not cancelled and its view is still referenced. mode 23 loads a saved
 * gallery image (thumbnails.ImageLoadTask); any other mode (24) a catalogue part through the cache
 * (bitmaps.BitmapLoadTask).
 */
class LoadRunnable(private val mode: Int, private val task: Any) : Runnable {
    override fun run() {
        when (mode) {
            23 -> {
                val load = task as ImageLoadTask
                val file = ImageFiles.getSavedImage(App.instance, load.path)
                val bitmap = if (file != null && file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
                load.source?.post {
                    if (!load.cancelled) load.target.get()?.setImageBitmap(bitmap)
                }
            }
            else -> {
                val load = task as BitmapLoadTask
                val cache = load.imageCache
                var bitmap = cache?.get(load.imageName)
                if (bitmap == null) {
                    val context = App.instance
                    bitmap = BitmapLoader.loadPart(context, load.imageName, load.width, load.height,
                        context.resources.configuration.orientation, load.isHeader, false)
                    if (bitmap != null) cache?.put(load.imageName, bitmap)
                }
                load.poster.post {
                    if (!load.cancelled) load.target.get()?.setImageBitmap(bitmap)
                }
            }
        }
    }
}

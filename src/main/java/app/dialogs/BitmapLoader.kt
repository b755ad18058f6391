package app.dialogs

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import java.io.IOException

/** Loads a part image (a plain PNG under assets/parts) at the size it is drawn. */
object BitmapLoader {
    /**
     * With fullSize the bitmap fills width x height (a cell); otherwise it is the square side of
     * the avatar canvas, the width in portrait and the height in landscape. The last flag is not
     * used for plain PNGs.
     */
    @JvmStatic
    fun loadPart(context: Context, name: String, width: Int, height: Int, orientation: Int,
                 fullSize: Boolean, unused: Boolean): Bitmap? {
        val side = if (orientation == Configuration.ORIENTATION_PORTRAIT) width else height
        val w = if (fullSize) width else side
        val h = if (fullSize) height else side
        return try {
            val data = context.assets.open("parts/$name").use { it.readBytes() }
            val bitmap = BitmapDecoder.decode(w, h, data) ?: return null
            Bitmap.createScaledBitmap(bitmap, w, h, true)
        } catch (_: IOException) {
            null
        }
    }
}

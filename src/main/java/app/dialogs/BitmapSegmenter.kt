/*
 * Scans every pixel for non-zero alpha to find the tightest box around the drawn part; cropSegment
 * then cuts that box out.
 */
package app.dialogs

import android.graphics.Bitmap

/** The box around a part's drawn (non-transparent) pixels, and the part cut to it. */
object BitmapSegmenter {
    @JvmStatic
    fun findSegment(bitmap: Bitmap): ImageSettings? {
        var left = bitmap.width
        var top = bitmap.height
        var right = -1
        var bottom = -1
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                if (bitmap.getPixel(x, y) ushr 24 != 0) {
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    // Rows go top-down, so the last drawn row seen is the bottom.
                    bottom = y
                }
            }
        }
        // right stays -1 only when no pixel is drawn, so a fully transparent bitmap gives null.
        return if (right < 0) null else ImageSettings(left, top, right, bottom, left, bottom)
    }

    @JvmStatic
    fun cropSegment(bitmap: Bitmap, region: ImageSettings, mutable: Boolean): Bitmap? {
        // The box bounds are inclusive, hence the +1: left 3 and right 7 cut a width of 5.
        val cropped = Bitmap.createBitmap(bitmap, region.left, region.top,
            region.right - region.left + 1, region.bottom - region.top + 1)
        return if (mutable) cropped.copy(Bitmap.Config.ARGB_8888, true) else cropped
    }
}

/*
 * Decodes in two passes: bounds first, then pixels at the largest power-of-two sample that keeps
 * both sides at least the requested size.
 */
package app.dialogs

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes PNG/JPEG bytes, sampled down to about the given size. */
object BitmapDecoder {
    @JvmStatic
    fun decode(width: Int, height: Int, data: ByteArray): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, options)
        var sample = 1
        // A 1000x800 image asked for 200x200 gets sample 4 (250x200), since 8 would drop the width
        // to 125.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }
}

package app.dialogs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff

/** Paints the drawn pixels of a bitmap in one colour, keeping their alpha. */
object ColorTinter {
    @JvmStatic
    fun tint(color: Int, bitmap: Bitmap): Bitmap {
        val tinted = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(tinted).drawColor(color, PorterDuff.Mode.SRC_ATOP)
        return tinted
    }
}

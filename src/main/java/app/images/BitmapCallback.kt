package app.images

import android.graphics.Bitmap

/** Receives the result of an image load (TaggedHolder tags 4 and 6). */
interface BitmapCallback {
    fun onImageLoaded(bitmap: Bitmap)
    fun onImageFailed()
    fun onImageCleared()
}

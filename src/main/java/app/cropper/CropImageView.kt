/*
 * Keeps one bitmap and a crop window measured in that bitmap's pixels; onDraw and onTouchEvent
 * both convert between image and view with the same fit-to-view scale. Setting the bitmap, whether
 * after a load, a rotation or a flip, recentres the window for the options' ratio. Loading and
 * cropping each run on App.ioExecutor and post their outcome to the listener through
 * App.uiExecutor; both catch exceptions and pass them to the listener instead of throwing.
 */
package app.cropper

import albetra.core.App
import albetra.utils.cropper.CropImageOptions
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import java.io.File
import java.io.IOException

/**
 * The project's crop view. It loads an image from a uri off the main thread, frames the largest
 * centred window of the options' aspect ratio, which a drag moves over the image, and writes that
 * window (scaled down to the largest result size, corners rounded when asked) as a PNG to the
 * output uri. Both completions go to the listeners on the main thread.
 */
class CropImageView(context: Context) : View(context) {

    interface OnSetImageUriCompleteListener {
        fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?)
    }

    interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView, result: CropResult)
    }

    /**
     * In this class a result carries either uriContent on success or error on failure, never both.
     */
    class CropResult(@JvmField val uriContent: Uri?, @JvmField val error: Exception?)

    @JvmField var options = CropImageOptions()
    /**
     * Holds the uri of the latest request; a finished load applies its bitmap only while this
     * still matches.
     */
    var imageUri: Uri? = null
        private set
    private var bitmap: Bitmap? = null
        set(value) {
            field = value
            // A new, turned or flipped image starts with the window in the centre.
            if (value != null) window.set(cropWindow(value.width.toFloat(), value.height.toFloat()))
        }

    /** The crop window in image pixels. */
    private val window = RectF()
    private var lastX = 0f
    private var lastY = 0f
    /**
     * The window rounded to whole image pixels.
     */
    val cropRect get() = Rect().also { window.round(it) }
    val wholeImageRect get() = bitmap?.let { Rect(0, 0, it.width, it.height) }
    /**
     * The window's corners clockwise from the top left, as x, y pairs in image pixels.
     */
    val cropPoints get() = floatArrayOf(window.left, window.top, window.right, window.top, window.right, window.bottom, window.left, window.bottom)
    /**
     * The running total of rotateImage calls, kept within (-360, 360) by the remainder; flips do
     * not change it.
     */
    var rotatedDegrees = 0
        private set
    private var uriCompleteListener: OnSetImageUriCompleteListener? = null
    private var cropCompleteListener: OnCropImageCompleteListener? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    fun setOnSetImageUriCompleteListener(listener: OnSetImageUriCompleteListener?) {
        uriCompleteListener = listener
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        cropCompleteListener = listener
    }

    fun setImageUriAsync(uri: Uri) {
        imageUri = uri
        App.ioExecutor.execute {
            var loaded: Bitmap? = null
            var error: Exception? = null
            try {
                // decodeStream returns null for data that is not an image; that null becomes an
                // IOException so it reaches the listener as an error.
                loaded = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("cannot decode $uri")
            } catch (e: Exception) {
                error = e
            }
            App.uiExecutor.post {
                // A load that finishes after a newer setImageUriAsync call is dropped, but the
                // listener is still called with the older uri; a failed load leaves the current
                // bitmap as it was.
                if (imageUri == uri) {
                    bitmap = loaded
                    invalidate()
                }
                uriCompleteListener?.onSetImageUriComplete(this, uri, error)
            }
        }
    }

    fun rotateImage(degrees: Int) {
        // Turning by 90 three times gives 270, and a fourth turn gives 0.
        rotatedDegrees = (rotatedDegrees + degrees) % 360
        transform(Matrix().apply { postRotate(degrees.toFloat()) })
    }

    fun flipImageHorizontally() {
        transform(Matrix().apply { postScale(-1f, 1f) })
    }

    private fun transform(matrix: Matrix) {
        val source = bitmap ?: return
        // The transformed copy replaces the bitmap, so the window recentres and any earlier drag
        // is lost.
        bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        invalidate()
    }

    /** Crops the loaded image; nothing happens before the image is loaded. */
    fun croppedImageAsync() {
        val source = bitmap ?: return
        // A copy of the window, so a drag during the crop cannot change the area being written.
        val window = RectF(this.window)
        App.ioExecutor.execute {
            val result = try {
                // The window is in image pixels, so its edges cut the bitmap directly; fractional
                // edges are truncated.
                var cropped = Bitmap.createBitmap(source, window.left.toInt(), window.top.toInt(), window.width().toInt(), window.height().toInt())
                val maxWidth = if (options.maxResultWidth > 0) options.maxResultWidth else cropped.width
                val maxHeight = if (options.maxResultHeight > 0) options.maxResultHeight else cropped.height
                // A limit of 0 means no limit. A 2000 x 1000 crop with maxResultWidth 500 and no
                // height limit gets scale min(1, 0.25, 1) = 0.25, so 500 x 250; a crop already
                // within the limits keeps scale 1 and is not rescaled.
                val scale = minOf(1f, maxWidth.toFloat() / cropped.width, maxHeight.toFloat() / cropped.height)
                if (scale < 1f) {
                    // Each side keeps at least one pixel.
                    cropped = Bitmap.createScaledBitmap(cropped, maxOf(1, (cropped.width * scale).toInt()), maxOf(1, (cropped.height * scale).toInt()), true)
                }
                if (options.cornersRounded) cropped = roundCorners(cropped)
                // Without a custom uri, each crop writes a new temporary PNG in the cache
                // directory.
                val output = options.customOutputUri ?: Uri.fromFile(File.createTempFile("cropped", ".png", context.cacheDir))
                // PNG ignores the quality value and keeps the transparent corners.
                context.contentResolver.openOutputStream(output)!!.use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
                CropResult(output, null)
            } catch (e: Exception) {
                // Any exception, including a failed write, becomes an error result instead of
                // escaping into the executor.
                CropResult(null, e)
            }
            App.uiExecutor.post { cropCompleteListener?.onCropImageComplete(this, result) }
        }
    }

    /** The largest centred window of the aspect ratio inside a width x height area. */
    private fun cropWindow(width: Float, height: Float): RectF {
        // Without a fixed ratio the window is the whole area. For 1:1 on a 400 x 600 image, w =
        // min(400, 600) = 400 and h = 400, so the window runs from y = 100 to y = 500.
        if (!options.fixAspectRatio) return RectF(0f, 0f, width, height)
        val ratio = options.aspectRatioX.toFloat() / options.aspectRatioY
        val w = minOf(width, height * ratio)
        val h = minOf(height, w / ratio)
        return RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
    }

    /**
     * A tenth of the shorter side: a 500 x 250 crop gets radius 25. The same rule is used on
     * screen and in the saved image, each in its own pixels.
     */
    private fun cornerRadius(window: RectF) = minOf(window.width(), window.height()) / 10

    private fun roundCorners(source: Bitmap): Bitmap {
        val rounded = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(rounded)
        val window = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        val radius = cornerRadius(window)
        val shape = Paint(Paint.ANTI_ALIAS_FLAG)
        // The opaque rounded rectangle acts as a mask; SRC_IN then keeps the source only where the
        // mask was drawn, leaving the corners transparent.
        canvas.drawRoundRect(window, radius, radius, shape)
        shape.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, 0f, 0f, shape)
        return rounded
    }

    override fun onDraw(canvas: Canvas) {
        val image = bitmap ?: return
        // The image fits the view, centred; outside the crop window it is dimmed.
        val scale = minOf(width.toFloat() / image.width, height.toFloat() / image.height)
        // For a 1080 x 1920 view and a 2000 x 1000 image, scale is min(0.54, 1.92) = 0.54, so the
        // image shows at 1080 x 540, shifted 690 pixels down.
        val shown = RectF(0f, 0f, image.width * scale, image.height * scale)
        shown.offset((width - shown.width()) / 2, (height - shown.height()) / 2)
        canvas.drawBitmap(image, null, shown, paint)
        val window = RectF(this.window)
        // Maps the window from image pixels to view pixels with the same scale and offset as the
        // drawn image.
        Matrix().apply { setScale(scale, scale); postTranslate(shown.left, shown.top) }.mapRect(window)
        val radius = if (options.cornersRounded) cornerRadius(window) else 0f
        val dim = Paint()
        dim.color = DIM
        // Four rectangles above, below, left and right of the window cover the view outside it
        // without overlapping.
        canvas.drawRect(0f, 0f, width.toFloat(), window.top, dim)
        canvas.drawRect(0f, window.bottom, width.toFloat(), height.toFloat(), dim)
        canvas.drawRect(0f, window.top, window.left, window.bottom, dim)
        canvas.drawRect(window.right, window.top, width.toFloat(), window.bottom, dim)
        val border = Paint(Paint.ANTI_ALIAS_FLAG)
        border.style = Paint.Style.STROKE
        // A white border 2dp wide, converted to pixels.
        border.strokeWidth = resources.displayMetrics.density * 2
        border.color = Color.WHITE
        canvas.drawRoundRect(window, radius, radius, border)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before an image loads, returning false lets the touch go elsewhere; after that, every
        // event is consumed.
        val image = bitmap ?: return false
        // The same scale as onDraw turns finger movement into image pixels: 54 view pixels at
        // scale 0.54 move the window 100 image pixels.
        val scale = minOf(width.toFloat() / image.width, height.toFloat() / image.height)
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            // The window follows the finger and stays inside the image.
            val dx = ((event.x - lastX) / scale).coerceIn(-window.left, image.width - window.right)
            // As with dx, the clamp keeps each edge inside the image: with left 10 and right 90 in
            // a 100-pixel-wide image, dx is held between -10 and 10.
            val dy = ((event.y - lastY) / scale).coerceIn(-window.top, image.height - window.bottom)
            window.offset(dx, dy)
            invalidate()
        }
        // The last position is recorded on every event, including the first touch down, so the
        // first move is measured from where the finger landed.
        lastX = event.x
        lastY = event.y
        return true
    }

    private companion object {
        /**
         * Semi-transparent black (alpha 0x99) for the area outside the window.
         */
        const val DIM = 0x99000000.toInt()
    }
}

/*
 * Drives MainActivity under Robolectric with native graphics through its crop flows. A picked
 * image is cropped into slot 0 of the avatar, a gallery file is cropped into a 16:9 wallpaper, and
 * a cancelled pick shows a toast. Each test builds a fresh activity in start and feeds an image in
 * through the picker result or the wallpaper entry. It then waits on the main looper with
 * waitUntil while loads and crops finish off the main thread, and taps apply through applyCrop.
 * The result is read back from cacheDir, the selected parts or the shadowed WallpaperManager.
 */
package crop

import albetra.core.R
import albetra.core.activity.MainActivity
import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.cropper.CropImageView
import app.profile.ui.CropScreenView
import content.ContentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The crop screen, and the crop steps of the image background (slot 0) and of the wallpaper. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The preview bitmap must exist before any test starts, because the first test keeps it as
        // the value that a new preview has to differ from.
        waitUntil { preview() != null }
    }

    /** Runs the main looper until [done] holds: loads and crops run in the background and post back. */
    private fun waitUntil(done: () -> Boolean) {
        // Each round advances 10 ms of looper time and then sleeps 5 ms of real time, so
        // background threads can progress before their posts are drained. After 1000 rounds the
        // wait fails with "timed out".
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(5)
        }
        fail("timed out")
    }

    /** Waits for the crop screen's image to load, runs [beforeApply] on the crop view, then taps apply. */
    private fun applyCrop(beforeApply: (CropImageView) -> Unit = {}) {
        // The crop view is looked up by tag inside the crop screen's container, so the crop screen
        // must already be showing when this runs.
        val screen = activity.findScreen("SCREEN_CROP") as CropScreenView
        var loaded = false
        val cropView = (screen.binding.cropContainer as FrameLayout).findViewWithTag<CropImageView>("TAG_CROP_VIEW")
        // The flag turns true on completion whether or not error is null, so a failed load still
        // goes on to the apply tap.
        cropView.setOnSetImageUriCompleteListener(object : CropImageView.OnSetImageUriCompleteListener {
            override fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?) {
                loaded = true
            }
        })
        waitUntil { loaded }
        beforeApply(cropView)
        // Apply is tapped on the activity's view, after beforeApply has had its chance to move the
        // crop window.
        activity.findViewById<View>(R.id.apply_text)!!.performClick()
    }

    /** A red picture whose first [blueColumns] columns are blue. */
    private fun writeImage(file: File, width: Int, height: Int, blueColumns: Int = 0): Uri {
        // The parent folder may not exist yet, for example gallery/ under filesDir.
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        // With blueColumns 100 on a 300-wide image, columns 0..99 are blue and 100..299 are red.
        for (x in 0 until blueColumns) for (y in 0 until height) bitmap.setPixel(x, y, Color.BLUE)
        // PNG is lossless, so the exact RED and BLUE values survive the round trip that the pixel
        // assertions rely on.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun pickerReturns(data: Intent?) {
        // The test answers the intent that pickImage started: RESULT_CANCELED when data is null,
        // RESULT_OK otherwise.
        activity.pickImage()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
    }

    /**
     * This is null while the content image holds no BitmapDrawable.
     */
    private fun preview() = ((activity.binding!!.fourth as ContentBinding).image.drawable as BitmapDrawable?)?.bitmap

    @Test
    fun pickedImageEndsCroppedSquareInSlotZero() {
        val before = preview()
        pickerReturns(Intent().setData(writeImage(File(activity.cacheDir, "picked.png"), 300, 200)))
        // A successful pick moves the activity to screen 5 before any cropping happens.
        assertEquals(5, activity.currentScreen)
        applyCrop()
        // back on the avatar screen with a new preview
        waitUntil { activity.currentScreen == 0 && preview() !== before }

        // The crop is written to cacheDir/cropped_image. Equal width and height show that the
        // 300x200 source was cut to a square.
        val cropped = BitmapFactory.decodeFile(File(activity.cacheDir, "cropped_image").path)
        assertEquals(cropped.width, cropped.height)
        // Slot zero of the selected parts names the cropped file.
        assertEquals("cropped_image", activity.selectedParts[0].imageName)
    }

    @Test
    fun windowDraggedToTheLeftEdgeCropsTheLeftPart() {
        // the centred square of this wide picture is all red, its left square all blue
        pickerReturns(Intent().setData(writeImage(File(activity.cacheDir, "wide.png"), 300, 100, 100)))
        applyCrop { view ->
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
            // Moving to x=0 at the same height drags the window horizontally, as far left as it
            // goes.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, view.height / 2f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, view.height / 2f, 0))
        }
        // Returning to screen 0 means the crop has been written.
        waitUntil { activity.currentScreen == 0 }

        val cropped = BitmapFactory.decodeFile(File(activity.cacheDir, "cropped_image").path)
        // Blue at the middle and at 9/10 of the width shows that the whole crop came from columns
        // 0..99, not only its left edge.
        assertEquals(Color.BLUE, cropped.getPixel(cropped.width / 2, cropped.height / 2))
        assertEquals(Color.BLUE, cropped.getPixel(cropped.width * 9 / 10, cropped.height / 2))
    }

    @Test
    fun galleryImageSetAsWallpaperIs16by9() {
        // The file is put under filesDir/gallery, and openWallpaperCrop is given just its name.
        writeImage(File(activity.filesDir, "gallery/w.png"), 800, 800)
        activity.openWallpaperCrop("w.png")
        applyCrop()
        // After apply, a dialog with a home screen option appears. Its view is awaited before it
        // is tapped.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.home_screen_option) != null }

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.home_screen_option)!!.performClick()

        // The shadow WallpaperManager keeps the bitmap set for FLAG_SYSTEM.
        val wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        // Cross-multiplying checks 16:9 without integer division, for example 1600x900 gives 14400
        // on both sides.
        assertEquals(wallpaper.width * 9, wallpaper.height * 16)
        // rounded corners: the corner is see-through, the middle is the image
        assertEquals(0, Color.alpha(wallpaper.getPixel(0, 0)))
        // The 800x800 source has no blue columns, so the centre pixel is plain RED.
        assertEquals(Color.RED, wallpaper.getPixel(wallpaper.width / 2, wallpaper.height / 2))
    }

    @Test
    fun nullPickerResultShowsToast() {
        pickerReturns(null)
        assertEquals(activity.getString(R.string.no_image_selected), ShadowToast.getTextOfLatestToast())
        // A cancelled pick leaves the activity on screen 0.
        assertEquals(0, activity.currentScreen)
    }
}

package crop

import albetra.core.App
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
import android.view.View
import content.ContentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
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

/** Job 12 with the crop steps of jobs 7 and 9: the crop screen, slot 0 and the wallpaper. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    /** Lets the background loads and crops finish and their results reach the main thread. */
    private fun settle() {
        repeat(10) {
            while (App.ioExecutor.activeCount > 0 || App.ioExecutor.queue.isNotEmpty()) Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun writeImage(file: File, width: Int, height: Int): Uri {
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun pickerReturns(data: Intent?) {
        activity.pickImage()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        settle()
    }

    private fun preview() = ((activity.binding!!.fourth as ContentBinding).image.drawable as BitmapDrawable?)?.bitmap

    @Test
    fun pickedImageEndsCroppedSquareInSlotZero() {
        val before = preview()
        pickerReturns(Intent().setData(writeImage(File(activity.cacheDir, "picked.png"), 300, 200)))
        assertEquals(5, activity.currentScreen)

        activity.findViewById<View>(R.id.apply_text)!!.performClick()
        settle()

        val cropped = BitmapFactory.decodeFile(File(activity.cacheDir, "cropped_image").path)
        assertEquals(cropped.width, cropped.height)
        assertEquals("cropped_image", activity.selectedParts[0].imageName)
        assertEquals(0, activity.currentScreen)
        assertNotSame(before, preview())
    }

    @Test
    fun galleryImageSetAsWallpaperIs16by9() {
        writeImage(File(activity.filesDir, "gallery/w.png"), 800, 800)
        activity.openWallpaperCrop("w.png")
        settle()
        activity.findViewById<View>(R.id.apply_text)!!.performClick()
        settle()

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.home_screen_option)!!.performClick()

        val wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        assertEquals(wallpaper.width * 9, wallpaper.height * 16)
        // rounded corners: the corner is see-through, the middle is the image
        assertEquals(0, Color.alpha(wallpaper.getPixel(0, 0)))
        assertEquals(Color.RED, wallpaper.getPixel(wallpaper.width / 2, wallpaper.height / 2))
    }

    @Test
    fun nullPickerResultShowsToast() {
        pickerReturns(null)
        assertEquals(activity.getString(R.string.no_image_selected), ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.currentScreen)
    }
}

/*
 * Drives the image editor inside MainActivity under Robolectric. A gallery file is opened in the
 * editor; filters, frames, stickers, a crop ratio, save and close are then triggered through the
 * tool buttons and picker lists, and the editor's bitmap and state are checked. The editor and its
 * settings panel are read again from the binding's third holder on each use. Every action is
 * followed by settle, which waits for the loader and filter threads to end and drains the main
 * looper so their posted results land. Unlock state decides which filter and sticker families
 * respond.
 */
package editor

import albetra.core.R
import albetra.core.activity.MainActivity
import albetra.image_editor.filters.model.FilterType
import albetra.image_editor.widget.CropSelector
import albetra.image_editor.widget.FilterSettings
import albetra.image_editor.widget.ImageEditorSettings
import albetra.image_editor.widget.filter_picker.FilterPicker
import albetra.image_editor.widget.frames_picker.FramesPicker
import albetra.image_editor.widget.image_editor.ImageEditor
import albetra.image_editor.widget.sticker_picker.StickerPicker
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.AppContainer
import app.filter.preset.FilterPreset
import app.tasks.ActivityHolder
import app.tasks.DispatchTask
import app.holder.FourValueHolder
import engine.FilterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unlocks.UnlockState
import util.ImageFiles
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EditorJobsTest {
    private lateinit var activity: MainActivity
    /**
     * This is a getter rather than a stored value, because openSavedImage builds a new activity.
     */
    private val editor get() = (activity.binding!!.third as FourValueHolder).f as ImageEditor
    private val settings get() = (activity.binding!!.third as FourValueHolder).e as ImageEditorSettings

    private fun idleUntil(done: () -> Boolean) {
        // The wait gives up after 20 s of real time. A last idle after done runs anything that the
        // final step posted.
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the loader and filter threads and the results they post. */
    private fun settle() = idleUntil { editor.loadThread?.isAlive != true && editor.filterThread?.isAlive != true }

    /**
     * Pixels come out row-major, so (x, y) sits at index y * width + x.
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    /** A gallery item (a 80x60 gradient) opened in the editor, as the gallery's "edit" does. */
    private fun openSavedImage(): File {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val file = ImageFiles.getSavedImage(activity, "photo.png")!!
        file.parentFile!!.mkdirs()
        val image = BufferedImage(80, 60, BufferedImage.TYPE_INT_ARGB)
        // The gradient is opaque with red 3x, green 4y and blue 0x60. At (10, 10) that gives red
        // 30 and green 40, the pixel asserted after opening. The largest values, 237 and 236,
        // still fit in a byte.
        for (x in 0 until 80) for (y in 0 until 60) image.setRGB(x, y, (0xff shl 24) or (x * 3 shl 16) or (y * 4 shl 8) or 0x60)
        ImageIO.write(image, "png", file)
        // The task is run directly on the test thread, followed by settle.
        DispatchTask(ActivityHolder(activity, 6), "photo.png", 0, 0).run()
        settle()
        return file
    }

    private fun tool(id: Int) = settings.findViewById<View>(id)!!.performClick()

    private fun tap(list: RecyclerView, position: Int) {
        // An 8000 px wide layout gives the list room to bind the tapped position;
        // findViewHolderForAdapterPosition returns null for unbound items.
        list.measure(View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY), 400)
        list.layout(0, 0, 8000, 400)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    private fun tapFilter(type: FilterType) {
        tool(R.id.editor_filters)
        val picker = settings.binding.second as FilterPicker
        // Filter entries follow the FilterType enum order after one leading item, hence ordinal +
        // 1.
        tap(picker.holder.recyclerView, type.ordinal + 1)
    }

    @Test
    fun openedImageTakesANativeFilterAndAPhotoLook() {
        openSavedImage()
        // Opening the file switches to screen 7 with the editor in mode 2.
        assertEquals(7, activity.currentScreen)
        assertEquals(2, editor.mode)
        val original = pixels(editor.mainBitmap)
        assertEquals(80 * 60, original.size)
        assertEquals((0xff shl 24) or (30 shl 16) or (40 shl 8) or 0x60, original[10 * 80 + 10])

        tapFilter(FilterType.COLOR_CARTOON)
        val cartoon = pixels(editor.mainBitmap)
        // The cartoon filter must change at least one pixel.
        assertFalse(original.contentEquals(cartoon))

        tapFilter(FilterType.OLD_MAN)
        assertEquals(FilterType.OLD_MAN, editor.filterType)
        val look = pixels(editor.mainBitmap)
        // OLD_MAN must give a result different from both the original and the cartoon.
        assertFalse(look.contentEquals(original) || look.contentEquals(cartoon))

        // Without the filters pack the GPU family stays locked.
        tapFilter(FilterType.CARTOON)
        assertEquals(FilterType.OLD_MAN, editor.filterType)
    }

    @Test
    fun framesAndOwnedStickersGoOnTheImage() {
        openSavedImage()
        tool(R.id.editor_frames)
        tap((settings.binding.fourth as FramesPicker).holder.recyclerView, 0)
        // Frame position 0 sets frameId 1. The bitmap's top-left pixel matching frame_1's top-left
        // shows the frame is drawn over the image.
        assertEquals(1, editor.frameId)
        val frame = BitmapFactory.decodeResource(activity.resources, R.drawable.frame_1)
        assertEquals(frame.getPixel(0, 0), pixels(editor.mainBitmap)[0])

        val stickers = settings.binding.fifth as StickerPicker
        val list = stickers.getChildAt(0) as RecyclerView
        tool(R.id.editor_stickers)
        tap(list, 0)
        // The first tap on a locked pack leaves no pack open.
        assertNull("a pack not bought stays closed", stickers.currentPack)
        UnlockState.get(activity).setPackUnlocked("editor_sticker_pack_1", true)
        // After the unlock, the same position opens the pack. The next tap at position 0 picks a
        // sticker inside it.
        tap(list, 0)
        assertEquals("editor_sticker_pack_1", stickers.currentPack!!.productId())
        tap(list, 0)
        assertEquals(1, editor.stickers.size)
        val centre = pixels(editor.mainBitmap)[30 * 80 + 40]
        // The image centre (40, 30) matches the sticker's pixel (24, 24) read with row width 48,
        // so the sticker is placed centred.
        assertEquals(pixels(editor.stickers[0])[24 * 48 + 24], centre)
    }

    @Test
    fun cropSelectorCropsToTheRatio() {
        openSavedImage()
        tool(R.id.editor_crop)
        val crop = settings.binding.first as CropSelector
        crop.getChildAt(3).performClick()
        settle()
        assertTrue(crop.getChildAt(3).isSelected)
        assertEquals(80, editor.mainBitmap.width)
        // Child 3 keeps the width of 80 and cuts the height to 80 * 9 / 16 = 45.
        assertEquals(45, editor.mainBitmap.height)
    }

    @Test
    fun saveGoesToAFreeSlotAndCloseLeaves() {
        openSavedImage()
        tool(R.id.editor_save)
        // Save fills a free slot in the background. The slot's value is the file name that
        // ImageFiles resolves.
        idleUntil { AppContainer.session.slots.values.any { it.isNotEmpty() } }
        val name = AppContainer.session.slots.values.first { it.isNotEmpty() }
        assertTrue(ImageFiles.getSavedImage(activity, name)!!.exists())

        tool(R.id.editor_close)
        assertEquals(0, activity.currentScreen)
        // Close returns to screen 0 and resets the editor to mode 0.
        assertEquals(0, editor.mode)
    }

    @Test
    fun gpuFamilyIsBuiltAndSelected() {
        // The unlock is set before the activity is built.
        UnlockState.get(RuntimeEnvironment.getApplication()).filtersUnlocked = true
        openSavedImage()
        tapFilter(FilterType.CARTOON)
        // FilterEngine's current filter must be the CARTOON preset, and the image keeps its 80 px
        // width.
        val filter = FilterEngine.get(activity).filter as FilterPreset
        assertEquals(FilterType.CARTOON, filter.type)
        assertEquals(80, editor.mainBitmap.width)

        tool(R.id.editor_adjust)
        val sliders = (settings.binding.third as FilterSettings).binding.container
        // The adjust panel holds two views per parameter name, and at least one parameter exists.
        assertEquals(filter.parameterNames.size * 2, sliders.childCount)
        assertNotEquals(0, sliders.childCount)
    }
}

/*
 * Covers the gallery of saved images in MainActivity. The tests cover saves filling slots, gaining
 * two slots by watching an ad, the per-item dialog actions with delete and undo, and a one-time
 * move of an older stored list of parts into slots. Slots are AppContainer.session's map from
 * index to file name, where an empty string means a free slot and the files live in
 * filesDir/gallery. Folder answers the document create call and file opens, so a save-to-folder
 * export can be checked under cacheDir/folder. Tests click views by raw resource id and wait for
 * background work with idleUntil.
 */
package gallery

import albetra.core.activity.MainActivity
import albetra.core.model.ImagePart
import albetra.image_editor.widget.image_editor.ImageEditor
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.AppContainer
import app.gallery.ui.GalleryHolder
import app.profile.ui.GalleryScreenView
import app.holder.FourValueHolder
import json.ListParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** A folder picked in the document tree picker: documents become files in cacheDir/folder. */
class Folder : ContentProvider() {
    /**
     * Any call is answered with a document URI under authority test.folder whose id is the
     * "_display_name" extra; DocumentsContract.createDocument reads that URI from the "uri" key.
     */
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
        putParcelable("uri", DocumentsContract.buildDocumentUri("test.folder", extras!!.getString("_display_name")))
    }

    /**
     * The URI's last segment is the document id, which is the display name, so the created file
     * lands at cacheDir/folder/<display name>.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
        File(File(context!!.cacheDir, "folder").apply { mkdirs() }, uri.lastPathSegment!!),
        ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_WRITE_ONLY)

    override fun onCreate() = true
    /**
     * Everything else returns null or 0.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class GalleryJobsTest {
    /**
     * This is read from the session on each use.
     */
    private val slots get() = AppContainer.session.slots

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Lets the background executor and the main looper run until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // Each round runs 50 ms of looper time; the wait fails after 10 s of real time.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(5)
        }
    }

    /**
     * A missing gallery folder counts as no files.
     */
    private fun galleryFiles(context: Context) = File(context.filesDir, "gallery").list()?.toSet() ?: emptySet()

    private fun openGallery(activity: MainActivity): GalleryScreenView {
        // After this click the gallery screen appears under the key SCREEN_GALLERY.
        activity.findViewById<View>(2131296434)!!.performClick()
        idleUntil { activity.findScreen("SCREEN_GALLERY") != null }
        return activity.findScreen("SCREEN_GALLERY") as GalleryScreenView
    }

    private fun cell(gallery: GalleryScreenView, position: Int): GalleryHolder {
        val list = gallery.findViewById<RecyclerView>(albetra.core.R.id.view_screen_records_gallery)!!
        // The list is measured and laid out so that view holders exist for positions on screen.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position) as GalleryHolder
    }

    private fun watchAdInPurchaseDialog() {
        // Tapping this view in the latest dialog watches the ad, after which two new slots are
        // expected.
        ShadowDialog.getLatestDialog().findViewById<View>(2131296415)!!.performClick()
    }

    @Test
    fun savingTwiceFillsTwoSlotsAndTheGallery() {
        val activity = start()
        val save = activity.findViewById<View>(2131296438)!!
        save.performClick()
        // Each save fills one free slot, so two saves give two non-empty slots.
        idleUntil { slots.values.count { it.isNotEmpty() } == 1 }
        save.performClick()
        idleUntil { slots.values.count { it.isNotEmpty() } == 2 }

        val saved = slots.values.filter { it.isNotEmpty() }.toSet()
        // The names in the filled slots are exactly the files in the gallery folder.
        assertEquals(saved, galleryFiles(activity))
        val items = openGallery(activity).adapter.items
        assertEquals(saved, items.filter { !it.isNullOrEmpty() }.toSet())
        // The adapter ends with a null item, the cell that the add-cell test taps to get more
        // slots.
        assertNull(items.last())
    }

    @Test
    fun fullGalleryGivesTwoSlotsForAWatchedAdAndSavesIntoOne() {
        val activity = start()
        // Marking every slot "taken" leaves no free slot; no gallery files back these names.
        for (key in slots.keys) slots[key] = "taken"
        val count = slots.size

        activity.findViewById<View>(2131296438)!!.performClick()
        watchAdInPurchaseDialog()

        // The two new slots get indices count and count + 1; with 4 slots those are 4 and 5. The
        // save goes into the first, so only its file is in the gallery and the second stays empty.
        idleUntil { slots.size == count + 2 && slots[count]!!.isNotEmpty() }
        assertEquals(setOf(slots[count]), galleryFiles(activity))
        assertEquals("", slots[count + 1])
    }

    @Test
    fun addCellGivesTheOpenGalleryTwoEmptySlots() {
        val activity = start()
        val gallery = openGallery(activity)
        val size = gallery.adapter.items.size

        // The last cell, size - 1, is the add cell.
        cell(gallery, size - 1).itemView.performClick()
        watchAdInPurchaseDialog()

        idleUntil { gallery.adapter.items.size == size + 2 }
        // Two empty slots are inserted before the closing null cell.
        assertEquals(listOf("", "", null), gallery.adapter.items.takeLast(3))
        cell(gallery, size + 1)
        // Adding slots writes no files.
        assertTrue(galleryFiles(activity).isEmpty())
    }

    @Test
    fun galleryItemOpensSharesSavesSetsWallpaperAndDeletesWithUndo() {
        val context = RuntimeEnvironment.getApplication()
        // An 8x8 PNG named saved_0 is written to the gallery folder and put in slot 0 before the
        // activity starts.
        val file = File(File(context.filesDir, "gallery").apply { mkdirs() }, "saved_0")
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        AppContainer.session.initSlots()
        AppContainer.session.saveImage(0, "saved_0")
        val activity = start()
        val gallery = openGallery(activity)
        // FileProvider keeps the roots of the first test's data folder in a static map
        org.robolectric.util.ReflectionHelpers.getStaticField<MutableMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()

        fun action(id: Int) {
            cell(gallery, 0).itemView.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(id)!!.performClick()
            // idleUntil { true } runs a single 50 ms looper step.
            idleUntil { true }
        }

        // This action starts a SEND intent whose stream URI has the app's FileProvider authority.
        action(2131296412)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("albetra.rapsuperstar.avatarsmaker.provider",
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        action(2131296414)
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.action)
        // The provider is set up after the tree picker is launched and before its result is
        // delivered.
        Robolectric.setupContentProvider(Folder::class.java, "test.folder")
        val tree = DocumentsContract.buildTreeDocumentUri("test.folder", "root")
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(tree))
        idleUntil { true }
        // Exactly one file appears in cacheDir/folder, with the source file's length.
        assertEquals(listOf(file.length()), File(context.cacheDir, "folder").listFiles()!!.map { it.length() })

        // This action writes cacheDir/wallpaper.png and moves to screen 5.
        action(2131296413)
        assertTrue(File(activity.cacheDir, "wallpaper.png").exists())
        assertEquals(5, activity.currentScreen)

        val reopened = openGallery(activity)
        // The clear button empties slot 0 in both the session and the adapter; the snackbar action
        // puts saved_0 back in both.
        cell(reopened, 0).binding.clearButton.performClick()
        idleUntil { true }
        assertEquals("", slots[0])
        assertEquals("", reopened.adapter.items[0])
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        assertEquals("saved_0", slots[0])
        assertEquals("saved_0", reopened.adapter.items[0])

        cell(reopened, 0).itemView.performClick()
        // This action opens the editor on screen 7 with the file's absolute path.
        ShadowDialog.getLatestDialog().findViewById<View>(2131296407)!!.performClick()
        idleUntil { true }
        assertEquals(7, activity.currentScreen)
        assertEquals(file.absolutePath, ((activity.binding!!.third as FourValueHolder).f as ImageEditor).imagePath)
    }

    @Test
    fun storedPartListsMoveIntoSlotsOnce() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("MainPrefs", Context.MODE_PRIVATE)
        val lists = listOf(listOf(ImagePart("2.1.png")), listOf(ImagePart("3.1.png")), emptyList())
        // The older format stores a JSON list of part lists and a count of 3; the third list is
        // empty.
        prefs.edit().putString("PREF_SAVED_IMAGES", ListParser.toJson(lists)).putInt("PREF_SAVED_COUNT", 3).commit()

        start()
        // The move is done once the old list key is removed.
        idleUntil { !prefs.contains("PREF_SAVED_IMAGES") }

        assertFalse(prefs.contains("PREF_SAVED_COUNT"))
        assertEquals(3, slots.size)
        // The empty part list becomes the free slot "".
        assertEquals("", slots[2])
        // both images of the same second keep their own files
        assertEquals(setOf(slots[0], slots[1]), galleryFiles(context))
        // A second start must not run the move again: there are still two files and three slots.
        start()
        idleUntil { true }
        assertEquals(2, galleryFiles(context).size)
        assertEquals(3, slots.size)
    }
}

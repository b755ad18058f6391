/*
 * Drives MainActivity's avatar screen through Robolectric as a user would: category and item taps,
 * colour, random and reset, sharing, the locked-item and rating dialogs, the image background
 * popup, recreation and the back press. launch() builds and resumes the activity, list() waits for
 * a RecyclerView's adapter and lays it out so cells exist, and tap() and pickCategory() click a
 * cell and let its press animation run. Where the app persists a result, it is checked twice: in
 * selectedParts and in the PREF_SAVED_STATE string of the session store, parsed back with
 * ListParser.
 */
package main

import albetra.core.App
import albetra.core.R
import albetra.core.activity.MainActivity
import albetra.core.model.ImagePart
import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.AppContainer
import app.gallery.ui.ImageHolder
import app.gallery.ui.ImageItemViewHolder
import com.skydoves.colorpickerview.ColorPickerView
import json.ListParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** The avatar screen's jobs, state kept across recreation and leaving (the start is launch.LaunchApp). */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {

    /**
     * Runs before every test, so the share and camera tests build their FileProvider URIs against
     * the current test's folders.
     */
    @org.junit.Before
    fun clearFileProviderRoots() {
        // FileProvider caches the roots of the first test's data folder in a static map
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
    }
    /**
     * A getter, so every access reads the AppContainer.session current at that moment rather than
     * one captured when the test instance was made.
     */
    private val session get() = AppContainer.session

    /**
     * Uses the same MAIN/LAUNCHER intent a launcher start has; setup() leaves the activity
     * resumed.
     */
    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

    /** Lets the background executor, the main looper and its clock run until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Unlike the loop in LaunchApp, running out of the ten seconds fails the test with
            // "timed out".
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private fun list(activity: MainActivity, id: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(id)!!
        // The list can be found before its adapter is set, so waiting here keeps the cell lookups
        // below from seeing an empty list.
        idleUntil { list.adapter != null }
        // An explicit measure and layout at a fixed 1080x1920 size binds the cells inside that
        // area; a position outside it has no view holder, and the !! in tap() would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /** Taps the cell at [position] of the category strip or the item grid. */
    private fun tap(activity: MainActivity, listId: Int, position: Int) {
        list(activity, listId).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // 500 ms of looper time lets the cell's press animation end, which is when the click takes
        // effect (see aCancelledCategoryPressSelectsNothing).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun pickCategory(activity: MainActivity, position: Int) {
        tap(activity, CATEGORIES, position)
        // The category change can land after the looper time tap() allowed, so this waits for
        // categoryPosition itself.
        idleUntil { activity.categoryPosition == position }
    }

    /**
     * Each parsed entry is cast to ImagePart and reduced to its image name, keeping null for an
     * empty layer.
     */
    private fun storedParts(): List<String?> =
        ListParser.parse(session.store.getString("PREF_SAVED_STATE")).map { (it as ImagePart).imageName }

    private fun names(activity: MainActivity) = activity.selectedParts.map { it.imageName }

    @Test
    fun pickingACategoryAndAnItemPutsThePartOnTheAvatarAndDeleteClearsIt() {
        val activity = launch().get()
        pickCategory(activity, 1)
        // The grid for category 1 puts delete and color before the catalogue, so position 3 is its
        // second item, 2.2.png, and position 0 is delete.
        assertEquals(listOf("delete", "color") + App.categories[1].items, activity.itemAdapter!!.items)
        tap(activity, ITEMS, 3)
        assertEquals("2.2.png", names(activity)[1])
        assertEquals("2.2.png", storedParts()[1])
        tap(activity, ITEMS, 0)
        assertNull(names(activity)[1])
        assertNull(storedParts()[1])
        // A linked item also fills its partner part, and replacing it empties the partner again.
        pickCategory(activity, 2)
        // assignImageToSlot takes a layer index and skips the grid. 3.2.png fills only layer 2,
        // while 3.1_4.1.png also puts 4.1.png, the part after the underscore, into layer 3.
        activity.assignImageToSlot(2, "3.2.png")
        assertEquals(listOf("3.2.png", null), names(activity).subList(2, 4))
        activity.assignImageToSlot(2, "3.1_4.1.png")
        assertEquals(listOf("3.1_4.1.png", "4.1.png"), names(activity).subList(2, 4))
    }

    @Test
    fun aCancelledCategoryPressSelectsNothing() {
        val activity = launch().get()
        // The cell is taken as ImageHolder to reach pressAnimator; cancelling it before the looper
        // runs means the press never completes, so category 0 stays current and the cell is left
        // enabled.
        val cell = list(activity, CATEGORIES).findViewHolderForAdapterPosition(1) as ImageHolder
        cell.itemView.performClick()
        cell.pressAnimator!!.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0, activity.categoryPosition)
        assertTrue(cell.itemView.isEnabled)
    }

    @Test
    fun aCellRecycledToTheImageBackgroundKeepsItsDrawable() {
        val activity = launch().get()
        val adapter = activity.itemAdapter!!
        val cell = list(activity, ITEMS).findViewHolderForAdapterPosition(3) as ImageItemViewHolder
        // The part's load is still running when the cell is bound to the image background.
        adapter.onBindViewHolder(cell, 3)
        adapter.onBindViewHolder(cell, 2)
        val background = cell.binding.image.drawable
        // Waits until the I/O executor has finished every task it was given, then drains the main
        // looper so any posted result is handled before the drawable is compared by identity.
        idleUntil { App.ioExecutor.completedTaskCount == App.ioExecutor.taskCount }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(background, cell.binding.image.drawable)
    }

    @Test
    fun colourPanelTintsTheCategoryPartAndCloses() {
        val activity = launch().get()
        // Position 1 is the color entry; opening it makes one panel visible and hides the other.
        tap(activity, ITEMS, 1)
        assertEquals(View.VISIBLE, activity.findViewById<View>(2131296913)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(2131296914)!!.visibility)
        // A tap on the palette: the picker takes the pure colour, then reports it through the brightness bar.
        val picker = activity.findViewById<ColorPickerView>(2131296522)!!
        picker.pureColor = Color.RED
        picker.fireColorListener(Color.RED, true)
        // Category 0 is current after launch, so the colour lands on layer 0 and is also written
        // to the stored state.
        assertEquals(Color.RED, activity.selectedParts[0].color)
        assertEquals(Color.RED, (ListParser.parse(session.store.getString("PREF_SAVED_STATE"))[0] as ImagePart).color)
        // This click closes the colour panel and brings the other panel back.
        activity.findViewById<View>(2131296709)!!.performClick()
        assertEquals(View.GONE, activity.findViewById<View>(2131296913)!!.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(2131296914)!!.visibility)
    }

    @Test
    fun colourReachesTheLinkedPartnerAndSkipsLayersWithoutCategory() {
        val activity = launch().get()
        // categoryPosition is set directly instead of by tap; with category 2 the colour reaches
        // layer 2 and its linked partner in layer 3.
        activity.categoryPosition = 2
        activity.applyColorToSelection(Color.BLUE)
        assertEquals(listOf(Color.BLUE, Color.BLUE), activity.selectedParts.subList(2, 4).map { it.color })
        // Category 3 ("5.0.png") passes over layer 4, which only the linked part fills.
        activity.categoryPosition = 3
        activity.applyColorToSelection(Color.GREEN)
        assertEquals(Color.GREEN, activity.selectedParts[4].color)
        // Layer 3 still holds the earlier blue, so the green from category 3 went to layer 4 and
        // not to layer 3.
        assertEquals(Color.BLUE, activity.selectedParts[3].color)
    }

    @Test
    fun randomThenResetGiveAnAvatarOfCatalogueItemsThenTheDefaults() {
        val activity = launch().get()
        val random = activity.findViewById<View>(2131296436)!!
        // The random button disables itself while it works and is enabled again when done, so
        // isEnabled serves as the completion signal.
        random.performClick()
        assertFalse(random.isEnabled)
        idleUntil { random.isEnabled }
        // Each catalogue name is accepted whole and as its text after the first underscore, which
        // covers partner parts such as 4.1.png from 3.1_4.1.png; substringAfter returns a name
        // without an underscore unchanged.
        val catalogue = App.categories.flatMap { it.items }.flatMap { listOf(it, it.substringAfter("_")) }
        assertTrue(names(activity).filterNotNull().all { it in catalogue })
        assertEquals(names(activity), storedParts())
        // A non-default part goes into layer 1 first so the reset is seen to replace it; the
        // expected list holds the five defaults, with 4.1.png as the partner of 3.1_4.1.png.
        activity.assignImageToSlot(1, "2.2.png")
        activity.findViewById<View>(2131296437)!!.performClick()
        assertEquals(listOf("1.1.png", "2.1.png", "3.1_4.1.png", "4.1.png", "5.1.png"), names(activity))
        assertEquals(names(activity), storedParts())
    }

    @Test
    fun randomLeavesALargeCategoryWithoutAnUnlockedItemEmpty() {
        // Category 2 has eleven items; the only unlocked item is in category 1.
        session.unlockItems(listOf("1.1.png"))
        val activity = launch().get()
        activity.findViewById<View>(2131296436)!!.performClick()
        assertNull(names(activity)[1])
        assertEquals(names(activity), storedParts())
    }

    @Test
    fun shareSendsTheComposedAvatarAsAPngThroughTheFileProvider() {
        val activity = launch().get()
        activity.findViewById<View>(2131296440)!!.performClick()
        var sent = shadowOf(activity).nextStartedActivity
        // Share may wrap the send intent in a chooser; the inner EXTRA_INTENT is unwrapped so the
        // checks see ACTION_SEND either way.
        if (sent.action == Intent.ACTION_CHOOSER) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/png", sent.type)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("albetra.rapsuperstar.avatarsmaker.provider", uri.authority)
        // A non-zero length shows the composed PNG was actually written under the cache folder
        // before the intent went out.
        assertTrue(File(activity.cacheDir, "shared/shared_files.png").length() > 0)
    }

    @Test
    fun lockedItemOpensItsDialogAndRatingUnlocksTheCategory() {
        // With only 1.1.png and 2.1.png unlocked, position 3 of category 1 (2.2.png) is locked, so
        // the tap opens a dialog and layer 1 keeps 2.1.png.
        session.unlockItems(listOf("1.1.png", "2.1.png"))
        val controller = launch()
        val activity = controller.get()
        pickCategory(activity, 1)
        tap(activity, ITEMS, 3)
        assertEquals("2.1.png", names(activity)[1])
        // This view closes the first locked-item dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(2131296712)!!.performClick()
        // The second tap offers rating; back from the store the category is unlocked.
        tap(activity, ITEMS, 3)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // This view of the second dialog starts the rating flow, which sets ratingPending.
        dialog.findViewById<View>(2131296411)!!.performClick()
        assertTrue(activity.ratingPending)
        // Pausing and resuming is the return from the store: onResume clears ratingPending and
        // unlocks the category's items, so the next tap puts 2.2.png on the avatar.
        controller.pause().resume()
        assertFalse(activity.ratingPending)
        assertTrue(session.unlockedItems.contains("2.2.png"))
        tap(activity, ITEMS, 3)
        assertEquals("2.2.png", names(activity)[1])
    }

    @Test
    fun imageBackgroundOffersThePictureAndCameraLaunchers() {
        val activity = launch().get()
        // The read permission is granted first, so the picture button can start the document
        // picker without a permission request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        tap(activity, ITEMS, 2)
        // popup() is read again before each click, taking the newest window at that moment; each
        // launcher intent is then taken from the shadow in the order it was started.
        popup().findViewById<View>(2131296450)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        popup().findViewById<View>(2131296449)!!.performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals("albetra.rapsuperstar.avatarsmaker.provider", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
    }

    /** The newest window: the image background popup. */
    private fun popup(): View {
        // WindowManagerGlobal is hidden framework API, so its singleton and its mViews list of
        // attached window roots are reached by reflection; the last entry is the most recently
        // added window.
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        return ReflectionHelpers.getField<List<View>>(global, "mViews").last()
    }

    @Test
    fun recreationKeepsTheSavedState() {
        val controller = launch()
        val activity = controller.get()
        pickCategory(activity, 2)
        // Both fields are set by hand so the test can check that they survive recreate().
        activity.openSettingsAfterAd = true
        activity.storeFrom = 4
        // recreate() replaces this instance with a new one built from saved state; the old
        // instance is still used below for the expected names.
        val recreated = controller.recreate().get()
        assertEquals(2, recreated.categoryPosition)
        assertEquals(2, recreated.previewAdapter!!.selectedPosition)
        assertEquals(listOf("delete", "color") + App.categories[2].items, recreated.itemAdapter!!.items)
        assertTrue(recreated.openSettingsAfterAd)
        assertEquals(4, recreated.storeFrom)
        assertEquals(names(activity), names(recreated))
    }

    @Test
    fun backOnTheAvatarScreenOffersRatingAndClosingLeavesTheApp() {
        val activity = launch().get()
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=albetra.rapsuperstar.avatarsmaker"))
        // Registering a resolver for the store details intent lets the rating dialog's store link
        // resolve, so the activity can start it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        // A back press on the avatar screen shows the rating dialog instead of finishing at once.
        activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        dialog.findViewById<View>(R.id.leave_rate)!!.performClick()
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
        // The finish is only checked after the main looper has been drained, following the start
        // of the store intent.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    /**
     * Resource ids of the category strip and the item grid, shared by the helpers and tests.
     */
    companion object {
        const val CATEGORIES = 2131296960
        const val ITEMS = 2131296964
    }
}

/*
 * Covers MainActivity jobs outside the switched screens: the action menu, the locked-item dialog
 * cycle, the rating dialog, permission and camera results and folder exports. controller() starts
 * the activity and gives the main looper 200 ms so the delayed adapters are in place. grid() and
 * cell() then switch to category index 1 and lay the grid out tall enough to hold its cells.
 * MainActivityCallback is built with the activity and a request number and called directly with a
 * result. Outcomes are read from views, the stored preferences, started intents and shown toasts.
 */
package tasks

import albetra.core.App
import albetra.core.R
import albetra.core.activity.MainActivity
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.data.AppContainer
import app.gallery.ui.ImageItemViewHolder
import app.tasks.MainActivityCallback
import bindings.TripleBinding
import content.ContentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TasksJobsTest {
    /**
     * A getter, so it follows the current AppContainer.session; the cast expects the store to be
     * backed by SharedPreferences.
     */
    private val prefs get() = AppContainer.session.store.value as android.content.SharedPreferences

    /** The started activity, once its lists have their adapters (posted 100 ms after onCreate). */
    private fun controller(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
        .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }

    /**
     * True when a toast with the text of string [id] has been shown.
     */
    private fun toast(id: Int) = ShadowToast.showedToast(App.instance.getString(id))

    /** The items grid showing category 2. */
    private fun grid(activity: MainActivity): RecyclerView {
        // refreshOptionsList rebuilds the item list for the new categoryPosition; the grid is then
        // reached through the binding chain rather than by id.
        activity.categoryPosition = 1
        activity.refreshOptionsList()
        return ((activity.binding!!.fourth as ContentBinding).lists as TripleBinding).second as RecyclerView
    }

    /** The grid's cell of [name], after a full layout. */
    private fun cell(list: RecyclerView, name: String): ImageItemViewHolder {
        val exactly = View.MeasureSpec.EXACTLY
        // The 4000 px height lets every cell of the longer category be laid out; indexOf gives -1
        // for a name not in the list, and the cast then fails on the null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly))
        list.layout(0, 0, 1080, 4000)
        val position = (list.adapter as app.gallery.ui.ImageAdapter).items.indexOf(name)
        return list.findViewHolderForAdapterPosition(position) as ImageItemViewHolder
    }

    /** Category 2 gets ten more variants; the first start unlocks ten items a category, so 2.12 stays locked. */
    private fun startWithLockedItem(): ActivityController<MainActivity> {
        // The names are added to the shared catalogue before the activity starts, and the test
        // expects 2.10.png to be unlocked and 2.12.png locked.
        for (i in 3..12) App.categories[1].items.add("2.$i.png")
        return controller()
    }

    private fun View.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun menuButtonShowsTheFiveActionsThenHidesThem() {
        val activity = controller().get()
        // The five action views start hidden.
        val actions = listOf(2131296433, 2131296434, 2131296438, 2131296439, 2131296440).map { activity.findViewById<View>(it)!! }
        assertTrue(actions.none { it.visibility == View.VISIBLE })
        val menu = activity.findViewById<View>(2131296432)!!
        // A tap shows the actions and turns the menu to 360 degrees; a second tap hides them and
        // returns it to 0. Each 500 ms idle lets the animation reach its end value.
        menu.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(actions.all { it.visibility == View.VISIBLE })
        assertEquals(360f, menu.rotation)
        menu.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(actions.none { it.visibility == View.VISIBLE })
        assertEquals(0f, menu.rotation)
    }

    @Test
    fun lockedItemDialogOffersAdAndPremiumFirstThenRatingUntilClosed() {
        val activity = startWithLockedItem().get()
        val list = grid(activity)
        assertTrue(cell(list, "2.10.png").unlocked)
        val locked = cell(list, "2.12.png")
        assertFalse(locked.unlocked)

        // Each call taps the locked cell and returns the root of the newest dialog, reached
        // through a view both dialog layouts share.
        fun open(): View {
            locked.itemView.performClick()
            return ShadowDialog.getLatestDialog().findViewById<View>(2131296712)!!.rootView
        }

        // The first dialog offers two options but not rating, and counts the tap in
        // PREF_CLICK_UNLOCK.
        val first = open()
        assertTrue(first.visible(2131296415) && first.visible(2131296406))
        assertFalse(first.visible(2131296411))
        assertEquals(1, prefs.getInt("PREF_CLICK_UNLOCK", 0))

        // The second dialog offers rating alone; closing it stores false under
        // PREF_LOCKED_ITEM_RATING.
        val second = open()
        assertTrue(second.visible(2131296411))
        assertFalse(second.visible(2131296415) || second.visible(2131296406))
        second.findViewById<View>(2131296712)!!.performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(prefs.getBoolean("PREF_LOCKED_ITEM_RATING", true))

        // Once that rating offer has been closed, the third dialog is back to the first layout.
        val third = open()
        assertTrue(third.visible(2131296415) && third.visible(2131296406))
        assertFalse(third.visible(2131296411))
        // an unlocked item goes on the avatar without a dialog
        val dialog = ShadowDialog.getLatestDialog()
        cell(list, "2.10.png").itemView.performClick()
        // Identity check: the tap on the unlocked cell created no new dialog.
        assertTrue(dialog === ShadowDialog.getLatestDialog())
        assertEquals("2.10.png", activity.selectedParts[1].imageName)
    }

    @Test
    fun closingTheRatingDialogStopsTheStar() {
        val activity = controller().get()
        activity.showRatingDialog()
        val dialog = ShadowDialog.getLatestDialog()
        val star = dialog.findViewById<View>(2131296706)!!
        // The star animates while the dialog is shown, and closing the dialog clears its
        // animation.
        assertTrue(star.animation != null)
        dialog.findViewById<View>(2131296712)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertNull(star.animation)
    }

    @Test
    fun permissionAndCameraResultsRunTheWaitingActionOrSayWhy() {
        val activity = controller().get()
        // Request 0 takes the permission result: a refusal shows permission_denied and keeps the
        // waiting action 1, while a grant runs it, here starting ACTION_OPEN_DOCUMENT, and resets
        // the field to -1.
        val permission = MainActivityCallback(activity, 0)
        activity.pendingStorageAction = 1
        permission.onActivityResult(false)
        assertTrue(toast(R.string.permission_denied))
        assertEquals(1, activity.pendingStorageAction)
        permission.onActivityResult(true)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).nextStartedActivity.action)
        assertEquals(-1, activity.pendingStorageAction)

        // the camera writes into the file it was given; its result crops that file. FileProvider
        // keeps the roots of the first data folder it saw, and each test has its own.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        activity.takePhoto()
        val capture = shadowOf(activity).nextStartedActivityForResult
        // A cancelled capture shows failed_to_process_avatar.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        assertTrue(toast(R.string.failed_to_process_avatar))
        activity.takePhoto()
        // RESULT_OK with no data intent still succeeds, since the capture was given its output
        // file up front; the activity moves to screen 5.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(5, activity.currentScreen)
    }

    @Test
    fun folderExportsWithNothingToCopySayTheyFailed() {
        val activity = controller().get()
        // Request 6 exports the image named in pendingSavedImageName to the chosen folder; with no
        // such image it shows failed_screenshot.
        activity.pendingSavedImageName = "missing"
        MainActivityCallback(activity, 6).onActivityResult(Uri.parse("content://tree/x"))
        assertTrue(toast(R.string.failed_screenshot))
        // Request 5 does the same for pendingVideoPath and, with null, shows failed_to_export.
        activity.pendingVideoPath = null
        MainActivityCallback(activity, 5).onActivityResult(Uri.parse("content://tree/x"))
        assertTrue(toast(R.string.failed_to_export))
    }
}

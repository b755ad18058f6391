/*
 * Starts the app the way a launcher would and prints what its first screen shows. A MAIN/LAUNCHER
 * intent limited to the app's own package is resolved by the package manager. The resolved class
 * is loaded by name and driven through Robolectric's setup. The test then pumps the main looper
 * until the preview holds a bitmap and reads the adapters of two lists. It asserts the resumed
 * state, the category previews, the items of category 0 and the bitmap.
 */
package launch

import albetra.core.App
import albetra.core.activity.MainActivity
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ui.ImageAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: resolves the launcher activity as Android does, starts it and prints
 * what its first screen (the avatar screen) shows.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun startsTheLauncherActivity() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The !! fails the test at once if the package declares no launcher activity; the class
        // that gets started is the resolved one, not MainActivity named directly.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // With the resolved component set, the intent the activity receives names the class
        // actually being started.
        intent.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Activity>
        // setup() takes the activity through create, start and resume; the cast fails the test if
        // the launcher activity is not MainActivity.
        val activity = Robolectric.buildActivity(type, intent).setup().get() as MainActivity
        // The preview renders off the main thread and is handed back through the main looper.
        val preview = activity.findViewById<ImageView>(2131296758)!!
        // This loop gives up after ten seconds without failing; a missing bitmap then prints as
        // "no bitmap" and fails assertNotNull at the end.
        val deadline = System.currentTimeMillis() + 10_000
        while (preview.drawable !is BitmapDrawable && System.currentTimeMillis() < deadline) {
            // Each round advances the main looper's clock by 20 ms and runs what is due, then
            // sleeps 5 ms of real time so the background render can finish and post its result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        val categories = activity.findViewById<RecyclerView>(2131296960)!!.adapter as ImageAdapter
        val items = activity.findViewById<RecyclerView>(2131296964)!!.adapter as ImageAdapter
        val bitmap = (preview.drawable as? BitmapDrawable)?.bitmap
        println("Launcher activity: ${info.name} (${activity.lifecycle.currentState})")
        println("Categories: ${categories.items.size} ${categories.items}")
        println("Items of category 0: ${items.items}")
        println("Preview: " + if (bitmap == null) "no bitmap" else "bitmap ${bitmap.width}x${bitmap.height}")

        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertNotNull(activity.findViewById(2131296973))
        assertEquals(App.categories.map { it.preview }, categories.items)
        // For category 0 the grid starts with three fixed entries, whereas the lists checked in
        // MainJobsTest for categories 1 and 2 start with only delete and color.
        assertEquals(listOf("delete", "color", "image background") + App.categories[0].items, items.items)
        assertNotNull(bitmap)
    }
}

/*
 * Robolectric tests of the home-screen image widget: its first draw, the logo tap that rerolls the
 * avatar, and the image tap that opens MainActivity with the shown parts. Each test creates a
 * widget through the AppWidgetManager shadow and, after clicks, reads its views back with
 * getViewFor. The parts travel as the "WIDGET_OPEN" string-list extra, one entry per layer, with
 * null for an empty layer.
 */
package core

import albetra.core.R
import albetra.core.activity.MainActivity
import albetra.core.appwidget.ImageWidget
import albetra.core.model.ImagePart
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.data.AppContainer
import json.ListParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * The layer 3 item 3.1_4.1.png is linked to 4.1.png, which fills layer 4 alongside it.
     */
    private val defaultParts = listOf("1.1.png", "2.1.png", "3.1_4.1.png", "4.1.png", "5.1.png")

    /** Taps the widget's image and returns the intent it starts. */
    private fun tapImage(view: View): Intent {
        view.findViewById<View>(R.id.widgetImage)!!.performClick()
        // The click is read back as the next activity the application started, without running
        // that activity.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun onUpdateDrawsTheDefaultAvatar() {
        // The views are read right after createWidget, with no click or looper drain in between.
        val id = widgets.createWidget(ImageWidget::class.java, R.layout.widget_image)
        val view = widgets.getViewFor(id)
        val avatar = (view.findViewById<ImageView>(R.id.widgetImage)!!.drawable as BitmapDrawable).bitmap
        assertEquals(300, avatar.width)
        assertNotNull((view.findViewById<ImageView>(R.id.widgetLogo)!!.drawable as BitmapDrawable).bitmap)
        val open = tapImage(view)
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("ACTION_WIDGET_OPEN", open.action)
        assertEquals(defaultParts, open.getStringArrayListExtra("WIDGET_OPEN"))
    }

    @Test
    fun logoRerollsTheAvatar() {
        val id = widgets.createWidget(ImageWidget::class.java, R.layout.widget_image)
        var parts: List<String?> = defaultParts
        // The reroll is random and may give the defaults back, so up to 40 rolls are tried until
        // one differs.
        for (i in 0 until 40) {
            widgets.getViewFor(id).findViewById<View>(R.id.widgetLogo)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // An empty layer counts as its own position, e.g. null at index 3 maps to 4, so the
            // mapped list must read 1 to 5.
            parts = tapImage(widgets.getViewFor(id)).getStringArrayListExtra("WIDGET_OPEN")!!
            // One part per layer: a linked variant brings its partner, else layer 4 stays empty.
            assertEquals(listOf(1, 2, 3, 4, 5), parts.mapIndexed { i, n -> n?.substringBefore('.')?.toInt() ?: (i + 1) })
            assertEquals(if (parts[2] == "3.1_4.1.png") "4.1.png" else null, parts[3])
            if (parts != defaultParts) break
        }
        // Fails only if all 40 rolls gave the default parts.
        assertNotEquals(defaultParts, parts)
    }

    @Test
    fun imageOpensTheAppWithThoseParts() {
        val id = widgets.createWidget(ImageWidget::class.java, R.layout.widget_image)
        widgets.getViewFor(id).findViewById<View>(R.id.widgetLogo)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val open = tapImage(widgets.getViewFor(id))
        // The activity is built with the widget's intent, as a launch from the widget would be.
        val activity = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        val parts = open.getStringArrayListExtra("WIDGET_OPEN")
        assertEquals(parts, activity.selectedParts.map { it.imageName })
        val saved = ListParser.parse(AppContainer.session.store.getString("PREF_SAVED_STATE"))
        // The parts are also written to PREF_SAVED_STATE in the same order.
        assertEquals(parts, saved.map { (it as ImagePart).imageName })
    }

    @Test
    fun rerollGivesNoPartToALargeItemWithoutASavedVariant() {
        // Item 2 has eleven variants; the only saved item belongs to item 1.
        AppContainer.session.unlockItems(listOf("1.1.png"))
        val id = widgets.createWidget(ImageWidget::class.java, R.layout.widget_image)
        widgets.getViewFor(id).findViewById<View>(R.id.widgetLogo)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val parts = tapImage(widgets.getViewFor(id)).getStringArrayListExtra("WIDGET_OPEN")!!
        assertEquals("1", parts[0]!!.substringBefore('.'))
        // Layer 2 gets no part, since none of its variants is among the unlocked items.
        assertNull(parts[1])
    }
}

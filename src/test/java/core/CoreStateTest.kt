/*
 * Robolectric tests of stored state and asset helpers. What one AppContainer stores must be read
 * back by a fresh AppContainer over the same application. ListParser must read nested part lists
 * and give an empty list for non-JSON text. The category list and item sorting must follow the
 * numbers in the file names.
 */
package core

import albetra.core.App
import albetra.core.model.ImageItem
import albetra.core.model.ImagePart
import app.data.AppContainer
import app.dialogs.ImageUtils
import json.ListParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreStateTest {
    private val app: App get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun storedStateSurvivesANewInstance() {
        val first = AppContainer.session
        first.initSlots()
        // A fresh store has four slots, each holding an empty name.
        assertEquals(listOf("", "", "", ""), first.getSavedImages())
        first.saveImage(1, "image_a")
        first.unlockItems(listOf("1.1.png", "2.1.png", "1.1.png"))
        first.removeItem("2.1.png")
        first.unlock("avatar_frames")
        first.selectOption(7)
        first.putInt(3, "PREF_SPAN_COUNT")
        val tinted = ImagePart("2.2.png").apply { color = 0x336699 }
        first.saveParts(listOf(ImagePart("1.1.png"), ImagePart(null), tinted))

        // A second AppContainer over the same application sees only what the first one stored.
        val second = AppContainer(app)
        second.initSlots()
        assertEquals(listOf("", "image_a", "", ""), second.getSavedImages())
        // Slot 1 is taken, so the first free slot is 0.
        assertEquals(0, second.findFreeSlot())
        // The twice-listed 1.1.png is kept once, and the removed 2.1.png is gone.
        assertEquals(listOf("1.1.png"), second.unlockedItems)
        assertEquals(listOf("avatar_frames"), second.ownedProducts)
        assertEquals(7, second.iconIndex)
        // 3 is stored, so the default 4 goes unused.
        assertEquals(3, second.getInt(4, "PREF_SPAN_COUNT"))
        val parts = ListParser.parse(second.store.getString("PREF_SAVED_STATE")).map { it as ImagePart }
        assertEquals(listOf("1.1.png", null, "2.2.png"), parts.map { it.imageName })
        // Parts without a colour read back as -1; the tinted one keeps 0x336699.
        assertEquals(listOf(-1, -1, 0x336699), parts.map { it.color })

        // initSlots loads what is stored and never resets the slots in memory.
        second.slots.keys.toList().forEach { second.saveImage(it, "full$it") }
        second.initSlots()
        // With every slot named, findFreeSlot reports -1.
        assertEquals(-1, second.findFreeSlot())
    }

    @Test
    fun listFormReadsTheOldGalleryListAndRejectsOtherText() {
        val old = ListParser.toJson(listOf(listOf(ImagePart("1.1.png")), emptyList<ImagePart>()))
        val lists = ListParser.parse(old)
        assertEquals("1.1.png", ((lists[0] as List<*>)[0] as ImagePart).imageName)
        assertTrue((lists[1] as List<*>).isEmpty())
        assertTrue(ListParser.parse("not json").isEmpty())
    }

    @Test
    fun loadPartsBuildsTheCategoriesFromAssets() {
        assertEquals(listOf("1.0.png", "2.0.png", "3.0.png", "5.0.png"), App.categories.map { it.preview })
        assertEquals(listOf("3.1_4.1.png", "3.2.png"), App.categories[2].items)
        // The linked item's partner layer 4 has no category of its own.
        assertFalse(App.categories.any { "4.1.png" in it.items })
        // Layers 1 to 5 sit at positions 0 to 4, so the missing layer 4 is skipped position 3.
        assertEquals(listOf(3), App.skippedPositions)
    }

    @Test
    fun sortItemsOrdersByNumberNotByText() {
        val ten = ImageItem("10.0.png").apply { addItem("10.11.png"); addItem("10.2.png") }
        val items = arrayListOf(ten, ImageItem("9.0.png"))
        ImageUtils.sortItems(items)
        // Compared as text, 10.0.png would sort before 9.0.png and 10.11.png before 10.2.png;
        // comparing numbers gives the reverse.
        assertEquals(listOf("9.0.png", "10.0.png"), items.map { it.preview })
        assertEquals(listOf("10.2.png", "10.11.png"), ten.items)
    }
}

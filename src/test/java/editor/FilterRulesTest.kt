/*
 * Checks two filter rules without the editor screen. The sketch flip switch in FiltersNative turns
 * the all-white sketch of a flat grey image all black. Every GPU filter graph built from presets
 * passes exactly one texture downstream per input texture. The flip is global state in
 * FiltersNative, so unflip resets it after each test.
 */
package editor

import albetra.image_editor.filters.model.FilterType
import albetra.image_editor.nativelib.FiltersNative
import app.filter.preset.FilterPreset
import app.filters.overlay.TexturedOverlayFilter
import android.graphics.Bitmap
import gpu.GpuFilter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pipeline.FilterNode
import render.Viewport

@RunWith(RobolectricTestRunner::class)
class FilterRulesTest {
    @After
    fun unflip() = FiltersNative.setSketchFlip(false)

    @Test
    fun sketchFlipTurnsPaperDark() {
        val flat = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        // All 400 pixels are the same mid grey, so the sketch finds no edges.
        flat.setPixels(IntArray(400) { 0xff808080.toInt() }, 0, 20, 0, 0, 20, 20)
        val source = FiltersNative.Mat(flat)
        val result = FiltersNative.Mat(20, 20)
        FiltersNative.pencilSketch(source, result)
        // Unflipped, the pencil sketch of a flat image is all white paper.
        assertTrue(result.pixels.all { it == 0xffffffff.toInt() })
        FiltersNative.setSketchFlip(true)
        FiltersNative.colorSketch(source, result)
        assertTrue(result.pixels.all { it == 0xff000000.toInt() })
    }

    /** Every GPU graph, once wired, hands exactly one texture on per input (its two-input nodes wait for both slots). */
    @Test
    fun everyGpuGraphDeliversOneOutputPerInput() {
        val context = RuntimeEnvironment.getApplication()
        // CARTOON is built with variants 0..2 and BOOK with variants 3..7, plus one textured
        // overlay.
        val filters: List<GpuFilter> = (0..2).map { FilterPreset(FilterType.CARTOON, it) } +
            (3..7).map { FilterPreset(FilterType.BOOK, context, it) } + TexturedOverlayFilter(context)
        for (filter in filters) {
            var outputs = 0
            // The counting node is joined downstream and counts each texture it receives.
            filter.join(object : FilterNode() {
                override fun onInputTexture(texture: Int, source: FilterNode?, newData: Boolean) {
                    outputs++
                }
            })
            filter.setViewport(Viewport(8, 8))
            // One texture, id 1, is pushed from a fresh source node with newData true.
            filter.onInputTexture(1, FilterNode(), true)
            assertEquals(1, outputs)
        }
    }
}

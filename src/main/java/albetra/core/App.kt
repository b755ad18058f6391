package albetra.core

import albetra.core.appwidget.ImageWidget
import albetra.core.model.ImageItem
import analytics.AnalyticsTracker
import android.app.Application
import app.data.AppContainer
import app.holder.TaggedHolder
import unlocks.UnlockState
import java.util.concurrent.ThreadPoolExecutor

/**
 * The application: stored state, the part catalogue from assets/parts and the two executors.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppContainer.session = AppContainer(this)
        UnlockState.reset()
        categories.clear()
        ImageWidget.loadParts(this, categories)
        skippedPositions.clear()
        skippedPositions.addAll(findSkippedPositions(categories))
    }

    companion object {
        @JvmStatic
        lateinit var instance: App

        /** The part categories, in ImageUtils.sortItems order. */
        @JvmField
        val categories = ArrayList<ImageItem>()

        /**
         * Zero-based layers that no category owns (the partner B of a linked "N.k_B.1.png"),
         * ascending: a category position passes over them to reach its part.
         */
        @JvmField
        val skippedPositions = ArrayList<Int>()

        /** Background work: the pool TaggedHolder builds. */
        @JvmField
        val ioExecutor = TaggedHolder(0).value as ThreadPoolExecutor

        /** Posts to the main thread. */
        @JvmField
        val uiExecutor = AnalyticsTracker()

        private fun layer(name: String) = name.substring(0, name.indexOf(".")).toInt()

        private fun findSkippedPositions(categories: List<ImageItem>): List<Int> {
            val owned = categories.map { layer(it.preview) }.toSet()
            val all = owned + categories.flatMap { it.items }.filter { it.contains("_") }
                .map { layer(it.substring(it.indexOf("_") + 1)) }
            return (1..(all.maxOrNull() ?: 0)).filter { it !in owned }.map { it - 1 }
        }
    }
}

/*
 * Binds one image-name row. A full bind clears the old bitmap, flags any earlier BitmapLoadTask
 * and starts a new one sized to a quarter of the screen. It also rebuilds the press animator and
 * the click listener. A bind with payloads skips all of that and only refreshes the selected
 * state.
 */
package app.gallery.ui

import actions.ActionRunnable

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import albetra.core.App

import java.lang.ref.WeakReference

import tasks.LoadRunnable

import bitmaps.BitmapLoadTask

import bindings.RootBinding

import cache.BitmapCache

import clicks.ClickListener

import platform.Screens

import app.tasks.MainActivityCallback

class ImageHolder(
    val binding: RootBinding,
) : RecyclerView.ViewHolder(binding.root as FrameLayout) {
    /**
     * The load in flight for this holder. It is replaced on each full bind and cleared by
     * ImageAdapter.onViewRecycled.
     */
    var loadTask: BitmapLoadTask? = null
    var pressAnimator: AnimatorSet? = null

    fun bind(imageName: String, selectedPosition: Int, payloads: MutableList<Any>?, imageCache: BitmapCache, listener: MainActivityCallback) {
            // Only the "update_selected" payload is acted on. Any other payload in a non-empty
            // list is ignored, and nothing is reloaded.
            if (!payloads.isNullOrEmpty()) {
                for (payload in payloads) {
                    if (payload == "update_selected") {
                        itemView.isSelected = absoluteAdapterPosition == selectedPosition
                    }
                }
            } else {
                (binding.content as AppCompatImageView).setImageBitmap(null)
                itemView.isSelected = absoluteAdapterPosition == selectedPosition

                loadTask?.let {
                    it.target.clear()
                    it.cancelled = true
                }

                loadTask = null

                // Each side is a quarter of the screen; for example, a 1080×2340 screen gives
                // width 270 and height 585.
                val imageWidth = Screens.screenWidth() / 4

                val imageHeight = Screens.screenHeight() / 4

                val task = BitmapLoadTask(App.ioExecutor, App.uiExecutor)

                // For example, "1.4.png" and "3.0.png" count as headers, while "3.1.png" does not.
                val isHeader = imageName.startsWith("1.") || imageName.endsWith(".0.png")

                loadTask = task

                task.target = WeakReference(binding.content as AppCompatImageView)

                task.isHeader = isHeader

                task.imageName = imageName

                task.imageCache = imageCache

                task.height = imageHeight

                task.width = imageWidth

                // Dispatched only after every field of the task has been set.
                App.ioExecutor.execute(LoadRunnable(24, task))

                // The animator listener runs selectAction when the animation ends without a
                // cancel. Each full bind builds a new animator that replaces the previous one.
                ActionRunnable(listener, 7, this@ImageHolder).let { selectAction ->
                    pressAnimator = (AnimatorInflater.loadAnimator(itemView.context, 2130837504) as AnimatorSet).apply {
                        addListener(
                            ViewStateAnimatorListener(this@ImageHolder, selectAction, 0)
                        )
                    }

                    pressAnimator?.setTarget(itemView)

                    itemView.setOnClickListener(
                        ClickListener(
                            this@ImageHolder,
                            2,
                            listener
                        )
                    )
                }
            }
    }
}

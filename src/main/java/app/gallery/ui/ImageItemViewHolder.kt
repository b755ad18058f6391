/*
 * Binds one image cell in the background picker. A full bind resets the cell and shows the name
 * only in debug sessions. It also switches icons for the special "color" and "delete" entries, and
 * then either sets a fixed drawable for "image background" or starts a bitmap load. The load runs
 * on the IO executor and delivers through the UI executor into a weak reference to the image view.
 * A bind with payloads only refreshes the selection or the lock state and never reloads the image.
 * The `unlocked` flag computed here is what `ActionClickListener` kind 0 reads at click time.
 */
package app.gallery.ui

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import albetra.core.App
import com.google.android.material.imageview.ShapeableImageView
import java.lang.ref.WeakReference
import bitmaps.BitmapLoadTask
import tasks.LoadRunnable
import cache.BitmapCache
import app.data.AppContainer
import itembinding.AdStateHolder
import platform.Screens
import res.DrawableLoader
import app.tasks.MainActivityCallback

class ImageItemViewHolder : RecyclerView.ViewHolder {
    val binding: AdStateHolder
    /**
     * Only `updateLock` writes this flag. The click listener reads it to decide between assigning
     * the image and showing the locked-item dialog.
     */
    var unlocked: Boolean = false
    /**
     * This holds the latest load started by this holder, so a rebind can cancel it.
     */
    var pendingLoad: BitmapLoadTask? = null

    constructor(adStateHolder: AdStateHolder) : super(adStateHolder.root) {
        binding = adStateHolder
    }

    fun bind(
        imageName: String,
        selectedPosition: Int,
        images: List<*>,
        payloads: List<*>?,
        imageCache: BitmapCache,
        listener: MainActivityCallback
    ) {
        // A null or empty payload list means a full rebind.
        if (payloads.isNullOrEmpty()) {
            binding.nameText.visibility =
                if (AppContainer.session.debug) View.VISIBLE else View.GONE
            binding.nameText.text = imageName
            val image = binding.image
            // The old bitmap is cleared so a recycled cell does not show the previous image while
            // the new one loads.
            image.setImageBitmap(null)
            // This compares against the adapter position at bind time. The "update_selected" path
            // refreshes it later.
            itemView.isSelected = absoluteAdapterPosition == selectedPosition
            image.visibility =
                if (imageName != "color" && imageName != "delete") View.VISIBLE else View.INVISIBLE
            binding.deleteIcon.visibility =
                if (imageName == "delete") View.VISIBLE else View.INVISIBLE
            binding.colorIcon.visibility =
                if (imageName == "color") View.VISIBLE else View.INVISIBLE

            if (imageName == "image background") {
                // A part still loading for this recycled holder must not land over the drawable.
                pendingLoad?.cancelled = true
                image.setImageDrawable(
                    DrawableLoader.getDrawable(
                        image.resources,
                        2131165451,
                        image.context.theme
                    )
                )
            } else {
                // The old task loses its view reference and is marked cancelled, so a late result
                // cannot be drawn into this reused view.
                val previousLoad = pendingLoad
                if (previousLoad != null) {
                    previousLoad.target.clear()
                    previousLoad.cancelled = true
                }
                pendingLoad = null
                val executor = App.ioExecutor
                val loadTask = BitmapLoadTask(executor, App.uiExecutor)
                // This is true for names starting with "1." or ending in ".0.png". For example,
                // "1.png" and "3.0.png" match, but "11.png" does not.
                val isFullSize = imageName.indexOf("1.") == 0 || imageName.endsWith(".0.png")
                // The requested size is a quarter of the screen in each dimension. For example,
                // 1080×2400 gives 270×600.
                val width = Screens.screenWidth() / 4
                val height = Screens.screenHeight() / 4

                loadTask.target = WeakReference(image)
                loadTask.isHeader = isFullSize
                loadTask.imageName = imageName
                loadTask.imageCache = imageCache
                loadTask.height = height
                loadTask.width = width
                executor.submit(LoadRunnable(24, loadTask))
                pendingLoad = loadTask
            }
            // The lock state is computed before the listener is created, and a new listener is set
            // on every full bind.
            updateLock(imageName, images)
            itemView.setOnClickListener(
                ActionClickListener(imageName, images, listener, this, 0)
            )
        } else {
            // Every payload is processed in turn, and unknown payloads are ignored.
            val iterator = payloads.iterator()

            while (iterator.hasNext()) {
                val payload: Any? = iterator.next()
                if (payload == "update_selected") {
                    itemView.isSelected = this.absoluteAdapterPosition == selectedPosition
                    continue
                }
                if (payload == "BOUGHT_ITEM") {
                    updateLock(imageName, images)
                }
            }
        }
    }

    fun updateLock(imageName: String, images: List<*>) {
        val session = AppContainer.session
        val isPremium = session.premium
        var isUnlocked: Boolean
        // Everything counts as unlocked for premium users, for lists shorter than ten items, and
        // for the three special entries. For example, a list of nine images is fully unlocked.
        // Otherwise the name must appear in the session's unlocked items.
        if (isPremium || images.size < 10 || imageName == "image background" || imageName == "color" || imageName == "delete") {
            isUnlocked = true
        } else {
            val iterator = session.unlockedItems.iterator()
            isUnlocked = false

            while (iterator.hasNext()) {
                // The match is exact string equality. Null entries never match.
                if (iterator.next() as String? == imageName) {
                    isUnlocked = true
                    break
                }
            }
        }
        // The badge and the lock icon are both hidden only when the item is unlocked. The label is
        // always hidden.
        unlocked = isUnlocked

        (binding.lockBadge as ShapeableImageView).visibility = if (isUnlocked) View.GONE else View.VISIBLE
        (binding.lockIcon as AppCompatImageView).visibility = if (unlocked) View.GONE else View.VISIBLE
        (binding.labelText as AppCompatTextView).visibility = View.GONE
    }
}

/*
 * Binds one thumbnail cell. The first view shows a placeholder. The second view receives a bitmap
 * that an `ImageLoadTask` loads on the IO executor and hands back through the UI executor, using a
 * weak reference. `pendingRequest` holds the newest load, and both a rebind and the adapter's
 * `onViewRecycled` cancel it.
 */
package app.gallery.ui

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import albetra.core.App
import app.dialogs.ImageUtils
import java.lang.ref.WeakReference
import bindings.TripleBinding
import com.google.android.material.imageview.ShapeableImageView
import tasks.LoadRunnable
import thumbnails.ImageLoadTask

class ThumbnailViewHolder : RecyclerView.ViewHolder {
    val binding: TripleBinding
    /**
     * This is the most recent load for this cell, or null once the adapter has recycled it.
     */
    var pendingRequest: ImageLoadTask? = null

    constructor(cellBinding: TripleBinding) : super(cellBinding.root as ConstraintLayout) {
        binding = cellBinding
    }

    fun bindImage(imageName: String?, payloads: List<*>?) {
        // With payloads, only "UPDATE_BACKGROUND" has an effect. It resets the placeholder and
        // leaves the loaded bitmap untouched.
        if (payloads != null && !payloads.isEmpty()) {
            val iterator = payloads.iterator()

            while (iterator.hasNext()) {
                if (iterator.next() == "UPDATE_BACKGROUND") {
                    (binding.first as AppCompatImageView).setImageResource(ImageUtils.getPlaceholderResId())
                }
            }
        } else {
            (binding.first as AppCompatImageView).setImageResource(ImageUtils.getPlaceholderResId())
            // For a null or empty name, the earlier load is cancelled and no new one starts.
            if (imageName.isNullOrEmpty()) {
                pendingRequest?.cancelled = true
                return
            }

            val previousRequest = pendingRequest
            if (previousRequest != null) {
                // The earlier request is cancelled before a new request takes its place.
                previousRequest.cancelled = true
            }
            pendingRequest = null
            val executor = App.ioExecutor
            val loadRequest = ImageLoadTask()
            (binding.second as ShapeableImageView).setImageBitmap(null)
            loadRequest.source = App.uiExecutor
            loadRequest.target = WeakReference(binding.second as ShapeableImageView)
            loadRequest.path = imageName
            executor.execute(LoadRunnable(23, loadRequest))
            // This request is stored so the next bind or recycle can cancel it.
            pendingRequest = loadRequest
        }
    }
}

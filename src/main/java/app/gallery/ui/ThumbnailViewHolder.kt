package app.gallery.ui

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import albetra.core.App
import com.google.android.gms.internal.ads.ge
import app.dialogs.ImageUtils
import java.lang.ref.WeakReference
import app.binding.ViewModelProviderFactory
import app.callbacks.DialogCallback
import app.holder.TaggedHolder

/**
 * Holder for one thumbnail. pendingRequest is the load started by the last full bind.
 */
class ThumbnailViewHolder : RecyclerView.ViewHolder {
    val binding: ViewModelProviderFactory
    var pendingRequest: ge? = null

    constructor(viewModelProviderFactory: ViewModelProviderFactory) : super(viewModelProviderFactory.container as ConstraintLayout) {
        binding = viewModelProviderFactory
    }

    fun bindImage(imageName: String?, payloads: List<*>?) {
        // With payloads, only "UPDATE_BACKGROUND" resets the placeholder, and no load is started.
        if (payloads != null && !payloads.isEmpty()) {
            val iterator = payloads.iterator()

            while (iterator.hasNext()) {
                if (iterator.next() == "UPDATE_BACKGROUND") {
                    (binding.imageView as AppCompatImageView).setImageResource(ImageUtils.getPlaceholderResId())
                }
            }
        } else {
            (binding.imageView as AppCompatImageView).setImageResource(ImageUtils.getPlaceholderResId())
            // A null or empty name keeps the placeholder and starts no load.
            if (imageName.isNullOrEmpty()) {
                return
            }

            val previousRequest = pendingRequest
            if (previousRequest != null) {
                // The earlier request's reference to this holder is cleared before a new request
                // takes its place.
                previousRequest.e = null
            }
            pendingRequest = null
            val executor = App.taskExecutor
            val loadRequest = ge(executor, App.resultHandler)
            val context = itemView.context
            loadRequest.e = TaggedHolder(4, this)
            loadRequest.d = WeakReference(context)
            loadRequest.f = imageName
            executor.submit(DialogCallback(25, loadRequest))
            pendingRequest = loadRequest
        }
    }
}

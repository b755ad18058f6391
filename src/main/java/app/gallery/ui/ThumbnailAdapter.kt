/*
 * Adapts a list of image names to thumbnail cells. Each cell is created from a layout that must
 * contain two specific image views, and their binding is wrapped in a `ThumbnailViewHolder`.
 * Binding passes the name and any payloads to `bindImage`. Recycling cancels the holder's
 * outstanding load. The adapter does not notify RecyclerView about changes to `items`.
 */
package app.gallery.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import bindings.TripleBinding
import viewbind.ViewFinder

class ThumbnailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Entries may be null. A null or empty name shows only the placeholder.
     */
    val items: ArrayList<Any?> = ArrayList()

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val thumbnailViewHolder = holder as ThumbnailViewHolder
        // RecyclerView calls the three-argument overload below, so this version runs only when
        // called directly. Passing null payloads forces a full bind.
        thumbnailViewHolder.bindImage(items[position] as String?, null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131492953, parent, false)
        // This tracks the ID being looked up so the exception names the first missing view.
        var missingId = 2131296705
        val imageView = ViewFinder.find(2131296705, view) as AppCompatImageView?
        if (imageView != null) {
            missingId = 2131296728
            val shapeableView = ViewFinder.find(2131296728, view) as ShapeableImageView?
            if (shapeableView != null) {
                val cellBinding =
                    TripleBinding(view as ConstraintLayout, imageView, shapeableView)
                return ThumbnailViewHolder(cellBinding)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        // An inflated layout without either view fails here.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * On recycle, the in-flight request is cancelled and the holder drops it, so it is not tied to
     * the next position bound here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val thumbnailViewHolder = holder as ThumbnailViewHolder
        super.onViewRecycled(thumbnailViewHolder)
        val pendingRequest = thumbnailViewHolder.pendingRequest
        if (pendingRequest != null) {
            pendingRequest.cancelled = true
        }
        thumbnailViewHolder.pendingRequest = null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val thumbnailViewHolder = holder as ThumbnailViewHolder
        // An empty payload list also triggers a full bind in `bindImage`.
        val imageName: String? = items[position] as String?
        thumbnailViewHolder.bindImage(imageName, payloads)
    }
}

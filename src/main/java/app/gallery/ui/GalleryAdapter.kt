/*
 * Feeds a RecyclerView from a list of nullable path strings and binds each entry as one of three
 * tiles: a null entry, an empty-string entry, or a non-empty path whose picture is loaded off the
 * main thread. setImages replaces the whole list and always appends a trailing null, so the last
 * position is always null. Binding a path starts an ImageLoadTask on App.ioExecutor and stores it
 * in the holder. A rebind and onViewRecycled both flag the previous task as cancelled before
 * dropping it. Tile and delete clicks go to the AdCallbacks listener through ItemClickListener
 * (kind 0 for the tile, kind 1 for the delete button) and through two other listener types.
 */
package app.gallery.ui

import clicks.ClickListener

import handlers.TaggedClickListener

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import albetra.core.App

import com.google.android.material.imageview.ShapeableImageView

import java.lang.ref.WeakReference

import callbacks.AdCallbacks

import gallerybinding.ImageBinding

import tasks.LoadRunnable

import thumbnails.ImageLoadTask

import res.DrawableLoader

import viewbind.ViewFinder

class GalleryAdapter(val listener: AdCallbacks) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds one entry per tile. Nulls and empty strings are kept as separate states and are never
     * filtered out.
     */
    val items = ArrayList<String?>()

    /**
     * Removal is announced with the old size before clear(), and insertion with the new size after
     * add(null). For example, 3 old items and 2 new images give removed(0, 3) then inserted(0, 3).
     * An empty images list still leaves one null item.
     */
    fun setImages(images: List<String?>) {
        items.apply {
            this@GalleryAdapter.notifyItemRangeRemoved(0, size)
            clear()
            addAll(images)
            // a null entry is always kept as the last item
            add(null)
            this@GalleryAdapter.notifyItemRangeInserted(0, size)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val data = items[i]
        val holder = viewHolder as GalleryHolder
        val binding = holder.binding
        // Every bind resets the frame drawable and every visibility, because a reused holder may
        // still carry the state of a different kind of entry.
        binding.frame.setImageResource(2131165447)
        val background = binding.background
        val delete = binding.clearButton
        val image = binding.image
        val icon = binding.icon
        // Null entry: an icon tile with the delete button hidden. Its click goes to a
        // TaggedClickListener with code 3.
        if (data == null) {
            background.visibility = View.VISIBLE
            image.visibility = View.GONE
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(DrawableLoader.getDrawable(holder.itemView.resources, 2131165516, holder.itemView.context.theme))
            delete.visibility = View.GONE
            holder.itemView.setOnClickListener(TaggedClickListener(3, listener))
        } else {
            // Empty string: the same layout as the null tile but with another drawable, and a
            // ClickListener that also receives the holder.
            if (data.isEmpty()) {
                background.visibility = View.VISIBLE
                image.visibility = View.GONE
                icon.visibility = View.VISIBLE
                icon.setImageDrawable(DrawableLoader.getDrawable(holder.itemView.resources, 2131165514, holder.itemView.context.theme))
                delete.visibility = View.GONE
                holder.itemView.setOnClickListener(ClickListener(listener, 3, holder))
            } else {
                background.visibility = View.INVISIBLE
                delete.visibility = View.VISIBLE
                image.visibility = View.VISIBLE
                icon.visibility = View.GONE
                // Flags any load still running for this holder's previous entry, so loadTask only
                // ever refers to the latest task.
                holder.loadTask?.apply {
                    cancelled = true
                }
                holder.loadTask = null
                // The image view is held through a WeakReference, so the queued task does not by
                // itself keep the view alive.
                val task = ImageLoadTask().apply {
                    cancelled = false
                    source = App.uiExecutor
                    target = WeakReference(image)
                    path = data
                }
                // The task is fully configured before it reaches the executor. It is then stored
                // in the holder so a later bind or recycle can flag it.
                App.ioExecutor.execute(LoadRunnable(23, task))
                holder.loadTask = task
                holder.itemView.setOnClickListener(ItemClickListener(listener, holder, data, 0))
            }
            // Runs for empty and non-empty strings alike. For an empty string the button stays
            // hidden, so this listener is not reachable by a tap.
            delete.setOnClickListener(
                ItemClickListener(
                    listener,
                    holder,
                    data,
                    1
                )
            )
        }
    }

    /**
     * Looks up the five child views in a fixed order and throws for the first one missing, naming
     * its resource. An ImageBinding is built only when all five exist.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val layoutInflaterFrom = LayoutInflater.from(viewGroup.context)
        val root = layoutInflaterFrom.inflate(2131492951, viewGroup, false)
        val imageView = ViewFinder.find(2131296747, root) as AppCompatImageView?
        if (imageView != null) {
            val clearButton = ViewFinder.find(2131296748, root) as AppCompatImageView?
            if (clearButton != null) {
                val frame = ViewFinder.find(2131296749, root) as AppCompatImageView?
                if (frame != null) {
                    val icon = ViewFinder.find(2131296750, root) as AppCompatImageView?
                    if (icon != null) {
                        val image = ViewFinder.find(2131296751, root) as ShapeableImageView?
                        if (image != null) {
                            return GalleryHolder(ImageBinding(root as ConstraintLayout, imageView, clearButton, frame, icon, image))
                        }
                        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296751))
                    }
                    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296750))
                }
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296749))
            }
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296748))
        }
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296747))
    }

    /**
     * Flags the holder's pending load when the view is recycled and clears the field, so the next
     * bind starts with no task.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val galleryHolder = holder as GalleryHolder
        super.onViewRecycled(holder)
        galleryHolder.loadTask?.apply {
            cancelled = true
        }
        galleryHolder.loadTask = null
    }
}

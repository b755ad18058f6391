/*
 * Runs in one of two fixed modes, chosen by which constructor is used. Mode 0 copies a given list
 * of image names and binds ImageHolder rows. Mode 1 starts with an empty list and binds
 * ImageItemViewHolder rows. Every adapter callback switches on viewType, so one instance never
 * mixes holder types. Binding delegates to the holder's bind with the shared BitmapCache, the
 * current selectedPosition and the listener cast back to MainActivityCallback. Recycling clears
 * the pending load's weak target and flags it cancelled.
 */
package app.gallery.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView

import bindings.RootBinding

import cache.BitmapCache

import itembinding.AdStateHolder

import app.tasks.MainActivityCallback

import viewbind.ViewFinder

class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Either 0 or 1, set once by the constructor. It selects the layout, holder type and bind path
     * for every position alike.
     */
    val viewType: Int

    val imageCache: BitmapCache

    val items: ArrayList<String>

    /**
     * Typed Any, but both constructors only accept a MainActivityCallback, so the casts in the
     * bind methods hold.
     */
    val listener: Any

    /**
     * Compared by the holders with their own absoluteAdapterPosition. The first constructor sets
     * it to -1, which matches no row. The second leaves the initial 0, so the first row starts out
     * selected.
     */
    var selectedPosition: Int = 0

    constructor(imageCache: BitmapCache, listener: MainActivityCallback) {
        this.viewType = 1
        this.imageCache = imageCache
        this.listener = listener
        this.items = ArrayList()
        this.selectedPosition = -1
    }
    /**
     * Copies the caller's list, so later changes to that list do not reach the adapter.
     */
    constructor(items: ArrayList<String>, imageCache: BitmapCache, listener: MainActivityCallback) {
        this.viewType = 0
        this.imageCache = imageCache
        this.listener = listener
        this.items = ArrayList<String>()
        this.items.addAll(items)
    }

    /**
     * Both modes count the same list.
     */
    override fun getItemCount(): Int {
        when (viewType) {
            0 -> return items.size
            else -> return items.size
        }
    }

    /**
     * This overload passes null payloads, which ImageHolder.bind treats as a full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val imageHolder = holder as ImageHolder
                imageHolder.bind(items[position], selectedPosition, null, imageCache, listener as MainActivityCallback)
            }
            else -> {
                val imageItemViewHolder = holder as ImageItemViewHolder
                imageItemViewHolder.bind(items[position], selectedPosition, items, null, imageCache, listener as MainActivityCallback)
            }
        }
    }

    /**
     * The view-type argument i is not consulted; the layout comes from the adapter's fixed mode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        when (viewType) {
            // Mode 0 rows need only the image view. If it is missing, the method throws with its
            // resource name.
            0 -> {
                val layoutInflaterFrom = LayoutInflater.from(parent.context)
                val root = layoutInflaterFrom.inflate(2131492948, parent, false)
                val imageView = ViewFinder.find(2131296755, root) as AppCompatImageView?
                if (imageView != null) {
                    return ImageHolder(RootBinding(root as FrameLayout, 16, imageView))
                }
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296755))
            }
            else -> {
                val layoutInflaterFrom = LayoutInflater.from(parent.context)
                val root = layoutInflaterFrom.inflate(2131492952, parent, false)
                // Mode 1 checks eight child views in order and throws for the first missing one.
                // The background view found first is only checked for existence and is not passed
                // to AdStateHolder.
                val background = ViewFinder.find(2131296705, root) as ShapeableImageView?
                if (background != null) {
                    val colorIcon = ViewFinder.find(2131296708, root) as AppCompatImageView?
                    if (colorIcon != null) {
                        val deleteIcon = ViewFinder.find(2131296710, root) as AppCompatImageView?
                        if (deleteIcon != null) {
                            val image = ViewFinder.find(2131296755, root) as ShapeableImageView?
                            if (image != null) {
                                val lockBadge = ViewFinder.find(2131296757, root) as ShapeableImageView?
                                if (lockBadge != null) {
                                    val lockIcon = ViewFinder.find(2131296775, root) as AppCompatImageView?
                                    if (lockIcon != null) {
                                        val labelText = ViewFinder.find(2131297106, root) as AppCompatTextView?
                                        if (labelText != null) {
                                            val nameText = ViewFinder.find(2131297118, root) as AppCompatTextView?
                                            if (nameText != null) {
                                                return ImageItemViewHolder(
                                                    AdStateHolder(
                                                        root as ConstraintLayout, colorIcon, deleteIcon, image, lockBadge, lockIcon, labelText, nameText
                                                    )
                                                )
                                            }
                                            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131297118))
                                        }
                                        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131297106))
                                    }
                                    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296775))
                                }
                                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296757))
                            }
                            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296755))
                        }
                        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296710))
                    }
                    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296708))
                }
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296705))
            }
        }
    }

    /**
     * RecyclerView calls this overload for each bind, so payloads may be empty. In ImageHolder an
     * empty list leads to a full bind, while a non-empty one only refreshes the selected state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when (viewType) {
            0 -> {
                val imageHolder = holder as ImageHolder
                imageHolder.bind(items[position], selectedPosition, payloads, imageCache, listener as MainActivityCallback)
            }
            else -> {
                val imageItemViewHolder = holder as ImageItemViewHolder
                imageItemViewHolder.bind(items[position], selectedPosition, items, payloads, imageCache, listener as MainActivityCallback)
            }
        }
    }

    /**
     * Calls super first, then clears the weak target and flags the task cancelled before dropping
     * it. Mode 0 uses the holder's loadTask and mode 1 its pendingLoad.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (viewType) {
            0 -> {
                val imageHolder = holder as ImageHolder
                super.onViewRecycled(holder)
                imageHolder.loadTask?.let {
                    it.target.clear()
                    it.cancelled = true
                }
                imageHolder.loadTask = null
            }
            else -> {
                val imageItemViewHolder = holder as ImageItemViewHolder
                super.onViewRecycled(holder)
                imageItemViewHolder.pendingLoad?.let {
                    it.target.clear()
                    it.cancelled = true
                }
                imageItemViewHolder.pendingLoad = null
            }
        }
    }
}

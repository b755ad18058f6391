/*
 * Builds the gallery screen. It inflates its layout, wires the camera view and record button to
 * GalleryClickListener actions 0 and 1, and fills a GalleryAdapter-backed RecyclerView with the
 * session's saved images at creation. Later changes arrive through setImages for the whole list or
 * updateImage for a single entry. The record button starts hidden and is shown with a blink
 * animation only between onRecordingStarted and onRecordingStopped.
 */
package app.profile.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import albetra.core.R
import app.data.AppContainer
import app.dialogs.ImageUtils
import app.gallery.ui.GalleryAdapter
import app.tasks.ActivityHolder
import callbacks.AdCallbacks
import screens.Screen
import viewbind.ViewFinder

class GalleryScreenView @JvmOverloads constructor(context: Context) : Screen(context, null, 0) {

    /**
     * Holds only the record button, which the recording callbacks need after init.
     */
    @JvmField
    val bindings: AdCallbacks

    @JvmField
    val adapter: GalleryAdapter

    override fun getScreenTag() = "SCREEN_GALLERY"

    override fun onRecordingStopped() {
        ImageUtils.hideView(bindings.btnScreenRecordGallery as AppCompatImageView)
    }

    override fun onRecordingStarted() {
        val animation = ImageUtils.createBlinkAnimation()
        ImageUtils.showViewWithAnimation(bindings.btnScreenRecordGallery as AppCompatImageView, animation)
    }

    @JvmField
    var listener: ActivityHolder? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.gallery_screen_view, this, false)
        addView(view)

        val viewCamera = ViewFinder.find(R.id.view_camera, view) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_camera))
        val btnScreenRecordGallery = ViewFinder.find(R.id.ic_screen_record_gallery, view) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ic_screen_record_gallery))
        val listScreenRecords = ViewFinder.find(R.id.view_screen_records_gallery, view) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_screen_records_gallery))

        val binding = AdCallbacks()
        binding.btnScreenRecordGallery = btnScreenRecordGallery
        bindings = binding

        // The adapter gets its own AdCallbacks built around this screen, separate from bindings.
        adapter = GalleryAdapter(AdCallbacks(this))

        viewCamera.setOnClickListener(GalleryClickListener(this, 0))
        btnScreenRecordGallery.setOnClickListener(GalleryClickListener(this, 1))

        listScreenRecords.adapter = adapter

        btnScreenRecordGallery.visibility = View.GONE

        // The list is loaded once here and is not reloaded unless setImages is called.
        adapter.setImages(AppContainer.session.getSavedImages())
    }

    /**
     * index must be an existing position in adapter.items. A null path is stored as it is, and
     * only that one row is rebound.
     */
    fun updateImage(index: Int, path: String?) {
        adapter.items[index] = path
        adapter.notifyItemChanged(index)
    }

    fun setListener(l: ActivityHolder?) {
        listener = l
    }

    fun setImages(images: List<String>) {
        adapter.setImages(images)
    }
}

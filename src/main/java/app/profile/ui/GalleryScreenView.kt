package app.profile.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdCallbacks
import app.data.AppContainer
import app.dialogs.ImageUtils
import app.gallery.ui.GalleryAdapter
import app.views.ViewFinder

/**
 * Screen registered under the tag "SCREEN_GALLERY". It lists images from the shared image loader
 * and has a record button that is wired but hidden.
 */
class GalleryScreenView @JvmOverloads constructor(context: Context) : BaseScreenView(context, null, -1) {

    @JvmField
    val bindings: AdCallbacks

    @JvmField
    val adapter: GalleryAdapter

    override fun getScreenTag() = "SCREEN_GALLERY"

    override fun onRecordingStopped() {
        ImageUtils.stopBlinking(bindings.btnScreenRecordGallery as AppCompatImageView)
    }

    override fun onRecordingStarted() {
        val animation = ImageUtils.createBlinkAnimation()
        ImageUtils.startBlinking(bindings.btnScreenRecordGallery as AppCompatImageView, animation)
    }

    @JvmField
    var listener: GalleryListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.gallery_screen_view, this, false)
        addView(view)

        val viewCamera = ViewFinder.findChild(R.id.view_camera, view) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_camera))
        val btnScreenRecordGallery = ViewFinder.findChild(R.id.ic_screen_record_gallery, view) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ic_screen_record_gallery))
        val listScreenRecords = ViewFinder.findChild(R.id.view_screen_records_gallery, view) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_screen_records_gallery))

        // The binding holds only the record button, the single view other members need after init.
        val binding = AdCallbacks()
        binding.btnScreenRecordGallery = btnScreenRecordGallery
        bindings = binding

        // The adapter gets its own AdCallbacks bound to this view, separate from the binding
        // above.
        adapter = GalleryAdapter(AdCallbacks(this))

        viewCamera.setOnClickListener(GalleryClickListener(this, 0))
        btnScreenRecordGallery.setOnClickListener(GalleryClickListener(this, 1))

        listScreenRecords.adapter = adapter

        btnScreenRecordGallery.visibility = View.GONE

        // Images are loaded on the constructing thread during init.
        adapter.setImages(AppContainer.imageLoader.get().loadImages())
    }

    /**
     * index must lie within adapter.items, or the set throws. Only that row is redrawn.
     */
    fun updateImage(index: Int, path: String?) {
        adapter.items[index] = path
        adapter.notifyItemChanged(index)
    }

    fun setListener(l: GalleryListener?) {
        listener = l
    }

    fun setImages(images: List<String>) {
        adapter.setImages(images)
    }
}

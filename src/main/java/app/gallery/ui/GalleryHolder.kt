package app.gallery.ui

import androidx.recyclerview.widget.RecyclerView
import gallerybinding.ImageBinding
import thumbnails.ImageLoadTask

/**
 * One gallery cell. loadTask is the image load started by the last bind.
 */
class GalleryHolder(val binding: ImageBinding) : RecyclerView.ViewHolder(binding.root) {
    var loadTask: ImageLoadTask? = null
}

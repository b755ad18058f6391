package gallerybinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView

/**
 * Binding of the gallery cell, layout item_gallery.
 */
class ImageBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val background: AppCompatImageView,
    @JvmField val clearButton: AppCompatImageView,
    @JvmField val frame: AppCompatImageView,
    @JvmField val icon: AppCompatImageView,
    @JvmField val image: ShapeableImageView
)

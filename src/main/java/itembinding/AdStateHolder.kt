package itembinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView

/**
 * The views of one items-grid cell (layout item_category): the part's image, the "color" and
 * "delete" icons, the lock badge and icon, and two labels.
 */
class AdStateHolder(
    @JvmField val root: ConstraintLayout,
    @JvmField val colorIcon: AppCompatImageView,
    @JvmField val deleteIcon: AppCompatImageView,
    @JvmField val image: ShapeableImageView,
    @JvmField val lockBadge: ShapeableImageView,
    @JvmField val lockIcon: AppCompatImageView,
    @JvmField val labelText: AppCompatTextView,
    @JvmField val nameText: AppCompatTextView
)

package multi

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * The rating dialog's views: root, the spinning star and the close button.
 */
class MultiBinding(@JvmField val root: FrameLayout, @JvmField val image: ImageView, @JvmField val close: AppCompatImageView)

package bindings

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView

/** The views of one category-strip cell (layout item_part): its root and the preview image. */
class RootBinding(@JvmField val root: FrameLayout, @JvmField val tag: Int, @JvmField val content: AppCompatImageView)

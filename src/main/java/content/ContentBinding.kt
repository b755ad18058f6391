package content

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import bindings.TripleBinding
import layouts.SixBinding
import panels.PanelBinding

/**
 * The avatar screen (screen 0) of the main layout: preview image, toolbar, colour panel, the
 * category and item lists, and the action buttons.
 */
class ContentBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val frame: FrameLayout,
    @JvmField val image: AppCompatImageView,
    @JvmField val toolbar: PanelBinding,
    @JvmField val colorPanel: PanelBinding,
    @JvmField val lists: TripleBinding,
    @JvmField val buttons: SixBinding
)

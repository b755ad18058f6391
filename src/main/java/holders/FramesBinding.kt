/*
 * Holds the views of one store pack panel; the secondary constructor fills every field, while the
 * empty primary one leaves the lateinit views unset, so reading one before assignment throws
 * UninitializedPropertyAccessException.
 */
package holders

import albetra.common.widgets.StrokedTextView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.progressindicator.LinearProgressIndicator

/** One store pack panel (frames or filters): root, buy button, icon, progress and label. */
class FramesBinding() {
    lateinit var root: ConstraintLayout
    /**
     * Only button is nullable, so it alone may stay unset without failing on read.
     */
    var button: LinearLayout? = null
    lateinit var icon: AppCompatImageView
    lateinit var progress: LinearProgressIndicator
    lateinit var label: StrokedTextView

    constructor(
        root: ConstraintLayout,
        button: LinearLayout,
        icon: AppCompatImageView,
        progress: LinearProgressIndicator,
        label: StrokedTextView
    ) : this() {
        this.root = root
        this.button = button
        this.icon = icon
        this.progress = progress
        this.label = label
    }
}

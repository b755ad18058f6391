package screens

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Base view of every full-size screen. MainActivity finds and removes screens by the tag that
 * attachTo sets; each screen declares its own typed setListener.
 */
abstract class Screen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    abstract fun getScreenTag(): String

    open fun onRecordingStarted() {}

    open fun onRecordingStopped() {}

    fun attachTo(parent: FrameLayout) {
        tag = getScreenTag()
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

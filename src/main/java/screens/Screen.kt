package screens

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Base view of every full-size screen. MainActivity finds and removes screens by the tag that
 * attachTo sets; each screen declares its own typed setListener. What a screen observes through
 * observe stops reaching it once it is removed.
 */
abstract class Screen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    abstract fun getScreenTag(): String

    open fun onRecordingStarted() {}

    open fun onRecordingStopped() {}

    private val observed = ArrayList<Pair<LiveData<Any?>, Observer<Any?>>>()

    /** Observes [data] for the activity (the context) until this screen is removed. */
    @Suppress("UNCHECKED_CAST")
    fun observe(data: LiveData<*>, observer: Observer<Any?>) {
        (data as LiveData<Any?>).observe(context as LifecycleOwner, observer)
        observed.add(data to observer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        for ((data, observer) in observed) data.removeObserver(observer)
        observed.clear()
    }

    fun attachTo(parent: FrameLayout) {
        tag = getScreenTag()
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

package albetra.common.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose letters get a dark outline, so labels stay readable over pictures. */
class StrokedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        setShadowLayer(4f, 0f, 0f, Color.BLACK)
    }
}

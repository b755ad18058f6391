package app.widget

import android.view.View

/** Does nothing: set on a screen's root, it keeps taps from reaching the views behind it. */
class NoOpClickListener(val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {}
}

/*
 * Wraps an AdView: show() attaches it once at the bottom of the activity's content frame, later
 * calls only switch its visibility, and the other methods forward lifecycle calls.
 */
package banner

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView

/**
 * The banner ad, kept at the bottom of the activity's content.
 */
class BannerAd(@JvmField val view: AdView) {

    fun show() {
        // Skipping when a parent already exists avoids adding the view twice, which addView
        // rejects.
        if (view.parent == null) {
            val content = (view.context as Activity).findViewById<ViewGroup>(android.R.id.content)
            content?.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    fun pause() = view.pause()

    fun resume() = view.resume()

    fun destroy() = view.destroy()
}

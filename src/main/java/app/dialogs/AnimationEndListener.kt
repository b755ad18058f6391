package app.dialogs

import android.view.View
import android.view.animation.Animation

/** Leaves the view hidden after a fade-out (mode 0) or shown after a fade-in (mode 1). */
class AnimationEndListener(private val view: View, private val mode: Int) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        view.visibility = if (mode == 0) View.INVISIBLE else View.VISIBLE
    }
}

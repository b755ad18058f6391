/*
 * Writes a preset counter string into the owner's ad-view counter each time an animation repeats;
 * start and end do nothing.
 */
package app.profile.ui

import android.view.animation.Animation

class CounterAnimationListener(
    val owner: ProfileView,
    val counterText: String
) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {
        owner.binding.adViewCounter.text = counterText
    }
}

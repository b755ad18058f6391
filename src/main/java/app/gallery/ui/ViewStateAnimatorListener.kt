/*
 * Ties a view's selected, pressed and enabled states to an animator's lifetime. The view is
 * selected, pressed and disabled while the animation runs, and restored when it ends or is
 * cancelled. The onEnd action runs only after an end that no cancel preceded. Mode 0 reaches the
 * view through an ImageHolder's itemView; any other mode expects the target to be the View itself.
 */
package app.gallery.ui

import android.animation.Animator

class ViewStateAnimatorListener(
    val target: Any,
    val onEnd: Runnable,
    val mode: Int
) : Animator.AnimatorListener {
    // Set by onAnimationCancel, which the animator follows with onAnimationEnd.
    private var cancelled = false

    override fun onAnimationStart(animation: Animator) {
        // Reset on each start, so a replayed animator can run onEnd again after an earlier cancel.
        cancelled = false
        when (mode) {
            0 -> {
                val holder = target as ImageHolder
                holder.itemView.isSelected = true
                holder.itemView.isPressed = true
                // A disabled view delivers no click callbacks, so the item cannot be tapped again
                // until the animation finishes.
                holder.itemView.isEnabled = false
            }
            else -> {
                val view = target as android.view.View
                view.isSelected = true
                view.isPressed = true
                view.isEnabled = false
            }
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> {
                val holder = target as ImageHolder
                holder.itemView.isSelected = false
                holder.itemView.isPressed = false
                holder.itemView.isEnabled = true
                holder.itemView.clearAnimation()
                if (!cancelled) onEnd.run()
            }
            else -> {
                val view = target as android.view.View
                view.isSelected = false
                view.isPressed = false
                view.isEnabled = true
                view.clearAnimation()
                if (!cancelled) onEnd.run()
            }
        }
    }

    /**
     * Restores the view states here too; the flag set first keeps onEnd from running in the end
     * callback that follows.
     */
    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
        when (mode) {
            0 -> {
                val holder = target as ImageHolder
                holder.itemView.isSelected = false
                holder.itemView.isPressed = false
                holder.itemView.isEnabled = true
                holder.itemView.clearAnimation()
            }
            else -> {
                val view = target as android.view.View
                view.isSelected = false
                view.isPressed = false
                view.isEnabled = true
                view.clearAnimation()
            }
        }
    }

    /**
     * Repeats change nothing in either mode.
     */
    override fun onAnimationRepeat(animation: Animator) {
        when (mode) {
            0 -> {}
            else -> {}
        }
    }
}

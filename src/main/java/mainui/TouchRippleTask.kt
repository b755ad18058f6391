package mainui

import albetra.core.activity.MainActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Runs once the tap feedback view is laid out: centres it on the tap, grows and fades it, then
 * takes it out of the screen container again.
 */
class TouchRippleTask(
    private val activity: MainActivity,
    private val view: ImageView,
    private val x: Int,
    private val y: Int
) : Runnable {
    override fun run() {
        view.x = (x - view.width / 2).toFloat()
        view.y = (y - view.height / 2).toFloat()
        view.scaleX = 0f
        view.scaleY = 0f
        view.visibility = View.VISIBLE
        view.animate().scaleX(1f).scaleY(1f).alpha(0f).setDuration(400L).withEndAction {
            (activity.binding?.sixth as FrameLayout?)?.removeView(view)
        }.start()
    }
}

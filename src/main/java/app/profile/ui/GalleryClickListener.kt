/*
 * Handles gallery-screen clicks by action code. Code 0 removes the gallery screen and shows the
 * main screen, and every other code toggles screen recording. Both do nothing while the owner's
 * listener is null.
 */
package app.profile.ui

import android.view.View
import albetra.core.types.Screen

class GalleryClickListener(val owner: GalleryScreenView, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val listener = owner.listener
                if (listener != null) {
                    val activity = listener.activity
                    activity.removeScreen("SCREEN_GALLERY")
                    activity.showScreen(Screen.MAIN)
                }
            }
            else -> {
                val listener = owner.listener
                if (listener != null) {
                    listener.activity.toggleScreenRecording()
                }
            }
        }
    }
}

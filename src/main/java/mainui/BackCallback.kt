package mainui

import albetra.core.activity.MainActivity
import androidx.activity.OnBackPressedCallback

/**
 * Back goes where each screen's own close button goes: to the screen it was opened from (the
 * matching ...From field, then reset), to the avatar screen (settings, gallery), out of the
 * editor, and from the avatar screen out of the app.
 */
class BackCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val activity = activity
        when (activity.currentScreen) {
            0 -> activity.finish()
            3 -> activity.returnToPremium()
            4 -> {
                activity.showScreen(activity.profileFrom)
                activity.profileFrom = 0
            }
            5 -> {
                activity.showScreen(activity.cropFrom)
                activity.cropFrom = 0
            }
            6 -> {
                activity.showScreen(activity.storeFrom)
                activity.storeFrom = 0
            }
            7 -> activity.returnToEditor()
            else -> activity.showScreen(0)
        }
    }
}

package mainui

import albetra.core.R
import albetra.core.activity.MainActivity
import albetra.core.types.Screen
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import app.dialogs.ActionClickListener
import app.dialogs.AlertDialogHolder
import app.dialogs.FinishOnDismissListener
import app.dialogs.RateOrShareClickListener

/**
 * Back goes where each screen's own close button goes: to the screen it was opened from (the
 * matching ...From field, then reset), to the avatar screen (settings, gallery), out of the
 * editor; on the avatar screen the leave dialog (more apps, rate), whose closing leaves the app.
 */
class BackCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (activity.currentScreen) {
            Screen.MAIN -> {
                val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_leave, null, false)
                val dialog = AlertDialogHolder.show(activity, AlertDialog.Builder(activity).setView(layout))
                layout.findViewById<View>(R.id.leave_more_apps)!!.setOnClickListener(RateOrShareClickListener(activity, dialog, 0))
                layout.findViewById<View>(R.id.leave_rate)!!.setOnClickListener(RateOrShareClickListener(activity, dialog, 1))
                layout.findViewById<View>(R.id.close_button_01c8)!!.setOnClickListener(ActionClickListener(dialog, 0))
                dialog.setOnDismissListener(FinishOnDismissListener(activity))
            }
            Screen.PREMIUM -> activity.leavePremium()
            Screen.PROFILE -> {
                activity.showScreen(activity.profileFrom)
                activity.profileFrom = Screen.MAIN
            }
            Screen.CROP -> {
                activity.showScreen(activity.cropFrom)
                activity.cropFrom = Screen.MAIN
            }
            Screen.STORE -> {
                activity.showScreen(activity.storeFrom)
                activity.storeFrom = Screen.MAIN
            }
            Screen.EDITOR -> activity.leaveEditor()
            else -> activity.showScreen(Screen.MAIN)
        }
    }
}

package mainui

import albetra.core.R
import albetra.core.activity.MainActivity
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
            0 -> {
                val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_leave, null, false)
                val dialog = AlertDialogHolder.show(activity, AlertDialog.Builder(activity).setView(layout))
                layout.findViewById<View>(R.id.leave_more_apps)!!.setOnClickListener(RateOrShareClickListener(activity, dialog, 0))
                layout.findViewById<View>(R.id.leave_rate)!!.setOnClickListener(RateOrShareClickListener(activity, dialog, 1))
                layout.findViewById<View>(R.id.close_button_01c8)!!.setOnClickListener(ActionClickListener(dialog, 0))
                dialog.setOnDismissListener(FinishOnDismissListener(activity))
            }
            3 -> activity.leavePremium()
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
            7 -> activity.leaveEditor()
            else -> activity.showScreen(0)
        }
    }
}

package app.dialogs

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AlertDialog

/**
 * Shows the app's dialogs for the activity: their layouts draw their own card, so the window
 * background is made transparent.
 */
object AlertDialogHolder {
    @JvmStatic
    fun show(activity: Activity, builder: AlertDialog.Builder): AlertDialog {
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        return dialog
    }
}

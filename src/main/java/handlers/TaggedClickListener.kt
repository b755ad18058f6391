package handlers

import android.view.View
import app.profile.ui.GalleryScreenView
import app.tasks.ActivityHolder
import callbacks.AdCallbacks

/**
 * tag 3: the gallery's trailing "add" cell offers more slots (purchase dialog, no retried save).
 */
class TaggedClickListener(tag: Int, val value: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        val listener = ((value as AdCallbacks).screen as GalleryScreenView).listener
        if (listener != null) {
            (listener as ActivityHolder).activity.showPurchaseDialog(false)
        }
    }
}

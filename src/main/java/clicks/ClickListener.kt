package clicks

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import albetra.core.activity.MainActivity
import androidx.core.content.FileProvider
import app.gallery.ui.ImageHolder
import app.profile.ui.GalleryClickListener
import app.profile.ui.GalleryScreenView
import callbacks.AdCallbacks
import java.io.File

/**
 * mode 1: the image-background popup's camera row closes the popup (target) and takes a photo.
 * mode 2: a category cell tap plays its press animator (the selection follows at its end).
 * mode 3: an empty gallery slot goes back to the avatar screen, where the avatar is saved.
 * mode 4: the Snackbar's "show" opens the exported image (target: its path) in a viewer.
 */
class ClickListener(val owner: Any, val mode: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            1 -> {
                (target as PopupWindow).dismiss()
                (owner as MainActivity).takePhoto()
            }
            2 -> (owner as ImageHolder).pressAnimator?.start()
            4 -> (owner as Activity).startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(owner, "albetra.rapsuperstar.avatarsmaker.provider", File(target as String)), "image/png")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            else -> GalleryClickListener((owner as AdCallbacks).screen as GalleryScreenView, 0).onClick(view)
        }
    }
}

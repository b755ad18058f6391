package mainscreen

import android.view.View
import app.data.AppContainer
import app.profile.ui.GalleryScreenView
import com.google.android.material.snackbar.Snackbar

/**
 * The "Undo" of a deleted gallery image: the name goes back into its slot and cell.
 */
class UndoRestoreListener(val position: Int, val name: String, val screen: GalleryScreenView, val snackbar: Snackbar) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        AppContainer.session.saveImage(position, name)
        screen.updateImage(position, name)
        snackbar.dismiss()
    }
}

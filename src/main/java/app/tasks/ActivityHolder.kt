package app.tasks

import albetra.core.types.Screen
import albetra.core.activity.MainActivity
import albetra.image_editor.widget.image_editor.ImageEditor
import android.graphics.Bitmap
import banner.AdSupport
import app.holder.FourValueHolder
import tasks.PreviewRenderer
import tasks.SlotSaveTask

/**
 * MainActivity's listener for one kind of event source: 0 the crop screen, 1 the second avatar
 * render, 2 the ads, 3 the old gallery list loader, 4 the image editor, 5 a save from the avatar
 * screen, 6 the gallery screen. The screens and tasks reach the activity through [activity].
 */
class ActivityHolder(@JvmField val activity: MainActivity, kind: Int) :
    PreviewRenderer.Callback, SlotSaveTask.Callback, ImageEditor.Listener {

    /** The avatar rendered at screen size opens in the photo editor. */
    override fun onRendered(bitmap: Bitmap?) {
        if (bitmap == null) return
        activity.editorFrom = activity.currentScreen
        activity.showScreen(Screen.EDITOR)
        activity.resetEditorPanels()
        ((activity.binding!!.third as FourValueHolder).f as ImageEditor).setImage(bitmap)
    }

    /** Editor: its save button saves the edited picture into a free gallery slot. */
    override fun onSave(editor: ImageEditor) {
        activity.runCurrentAction()
    }

    /** Editor: its close button leaves the editor. */
    override fun onClose(editor: ImageEditor) {
        activity.leaveEditor()
    }

    /** A saved avatar offers its follow-ups (share, save to a folder). */
    override fun onSaved(slot: Int, name: String?) {
        if (name != null) {
            MainActivity.showChoiceDialog(activity, slot)
        }
    }

    /** Ads listener: the banner goes (ads off, or the activity ends). */
    fun clear() {
        activity.adController.banner?.hide()
    }

    /** Ads listener, after a purchase: the banner goes once ads are off. */
    fun refresh() {
        if (!AdSupport.isEnabled()) {
            clear()
        }
    }
}

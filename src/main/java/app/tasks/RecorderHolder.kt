package app.tasks

import albetra.core.R
import albetra.core.activity.MainActivity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.dialogs.ActionClickListener
import app.dialogs.AlertDialogHolder
import app.dialogs.DismissRunClickListener
import app.dialogs.ImageUtils
import content.ContentBinding
import io.github.japskiddin.screenrecorder.ScreenRecorderListener
import tasks.PreviewRenderer
import tasks.SlotSaveTask
import toast.ToastHelper
import unlocks.UnlockState

/**
 * MainActivity's listener for one kind of event source: 0 the store screen, 1 the avatar preview
 * render, 2 the screen recorder, 3 billing (its host), 4 a save from the editor, 5 the premium
 * screen. The screens and billing reach the activity through [activity].
 */
class RecorderHolder(@JvmField val activity: MainActivity, kind: Int) :
    ScreenRecorderListener, PreviewRenderer.Callback, SlotSaveTask.Callback {

    /** The preview shows the new avatar, and the random button, off while it rendered, works again. */
    override fun onRendered(bitmap: Bitmap?) {
        val content = activity.binding!!.fourth as ContentBinding
        content.image.setImageBitmap(bitmap)
        content.toolbar.second.isEnabled = true
    }

    /** A saved image offers its follow-ups (share, save to a folder, back to the gallery). */
    override fun onSaved(slot: Int, name: String?) {
        if (name != null) {
            MainActivity.showChoiceDialog(activity, slot)
        }
    }

    override fun onRecordingStart() {
        activity.showRecordingStarted()
    }

    override fun onRecordingError() {
        activity.showRecordingStopped()
        ToastHelper.show(activity, R.string.failed_start_recording, Toast.LENGTH_SHORT)
    }

    /**
     * The video is kept for export; the user chooses the export to a folder they pick, or sharing
     * to one of the installed apps that ImageUtils.shareVideo knows.
     */
    override fun onRecordingComplete(filePath: String) {
        activity.pendingVideoPath = filePath
        activity.showRecordingStopped()
        val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_video, null, false)
        val dialog = AlertDialogHolder.show(activity, AlertDialog.Builder(activity).setView(layout))
        layout.findViewById<View>(R.id.video_save)!!.setOnClickListener(
            DismissRunClickListener(dialog, MainActivityTask(activity, MainActivityTask.EXPORT_PENDING_VIDEO), 0))
        layout.findViewById<View>(R.id.close_button_01c8)!!.setOnClickListener(ActionClickListener(dialog, 0))
        val choices = layout.findViewById<LinearLayout>(R.id.video_choices)!!
        for (app in listOf("com.facebook.katana", "com.google.android.youtube", "com.zhiliaoapp.musically")) {
            if (ImageUtils.isPackageInstalled(activity, app)) {
                val button = Button(activity)
                button.text = activity.packageManager.getApplicationLabel(activity.packageManager.getApplicationInfo(app, 0))
                button.setOnClickListener(DismissRunClickListener(dialog, { ImageUtils.shareVideo(activity, filePath, app) }, 0))
                choices.addView(button)
            }
        }
    }

    /** Billing host: the sticker pack [productId] is owned, and the store shows it so. */
    fun unlockStickerPack(productId: String) {
        UnlockState.get(activity).setPackUnlocked(productId, true)
        activity.syncStoreSettings()
    }

    /** Billing host: the sticker pack [productId] is no longer owned. */
    fun lockStickerPack(productId: String) {
        UnlockState.get(activity).setPackUnlocked(productId, false)
        activity.syncStoreSettings()
    }
}

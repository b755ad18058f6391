/*
 * One click handler whose behaviour is picked by kind. Kind 0 opens a dialog of actions for a
 * gallery tile, and kind 1 clears a gallery slot and offers an undo Snackbar. Any other kind
 * dismisses an AlertDialog and then runs a Runnable. The three constructor fields are typed Any
 * and cast per kind, so their types must match that kind or onClick throws ClassCastException.
 * Kinds 0 and 1 reach the screen listener through AdCallbacks and do nothing when it is null.
 */
package app.gallery.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import app.profile.ui.GalleryScreenView

import callbacks.AdCallbacks

import app.dialogs.ActionClickListener
import app.dialogs.AlertDialogHolder
import app.dialogs.DismissRunClickListener

import app.data.AppContainer

import androidx.appcompat.app.AlertDialog

import com.google.android.material.snackbar.Snackbar

import app.tasks.ActivityHolder
import app.tasks.DispatchTask
import mainscreen.GalleryActionRunnable
import mainscreen.UndoRestoreListener

import viewbind.ViewFinder

class ItemClickListener(val owner: Any, val holder: Any, val data: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // The position is read at click time rather than bind time, so it reflects moves
                // made after the holder was bound.
                val absoluteAdapterPosition = (holder as GalleryHolder).absoluteAdapterPosition
                val galleryListener = ((owner as AdCallbacks).screen as GalleryScreenView).listener
                if (galleryListener != null) {
                    val act = galleryListener as ActivityHolder
                    // The four row actions are built up front, but they only reach the dialog if
                    // every view lookup below succeeds.
                    val task = DispatchTask(act, (data as String), absoluteAdapterPosition, DispatchTask.DISPATCH_GALLERY)
                    val onShare = GalleryActionRunnable(act, (data as String), 0)
                    val onSave = GalleryActionRunnable(act, (data as String), 1)
                    val onWallpaper = GalleryActionRunnable(act, (data as String), 2)
                    val activity = act.activity
                    // No dialog is inflated or shown while the activity is finishing.
                    if (!activity.isFinishing) {
                        val view = LayoutInflater.from(activity).inflate(2131492932, null, false)
                        // id reported if the lookup below fails
                        var missingId = 2131296407
                        // Because the lookups are nested, one missing view skips all later lookups
                        // and falls through to the single throw after the chain.
                        val editRow = ViewFinder.find(2131296407, view) as ConstraintLayout?
                        if (editRow != null) {
                            missingId = 2131296412
                            val shareRow = ViewFinder.find(2131296412, view) as ConstraintLayout?
                            if (shareRow != null) {
                                missingId = 2131296413
                                val wallpaperRow = ViewFinder.find(2131296413, view) as ConstraintLayout?
                                if (wallpaperRow != null) {
                                    missingId = 2131296414
                                    val saveRow = ViewFinder.find(2131296414, view) as ConstraintLayout?
                                    if (saveRow != null) {
                                        missingId = 2131296712
                                        val closeButton = ViewFinder.find(2131296712, view) as AppCompatImageView?
                                        if (closeButton != null) {
                                            missingId = 2131296713
                                            // These four views only have to exist; they get no
                                            // listeners.
                                            if ((ViewFinder.find(2131296713, view) as AppCompatImageView?) != null) {
                                                missingId = 2131296718
                                                if ((ViewFinder.find(2131296718, view) as AppCompatImageView?) != null) {
                                                    missingId = 2131296719
                                                    if ((ViewFinder.find(2131296719, view) as AppCompatImageView?) != null) {
                                                        missingId = 2131296720
                                                        if ((ViewFinder.find(2131296720, view) as AppCompatImageView?) != null) {
                                                            // The dialog is shown first, then each row gets a
                                                            // DismissRunClickListener carrying the dialog, its
                                                            // action and its own code from 21 to 24.
                                                            val newDialog = AlertDialogHolder.show(activity, AlertDialog.Builder(activity).apply {
                                                                setView(view as FrameLayout)
                                                            })
                                                            closeButton.setOnClickListener(ActionClickListener(newDialog, 7))
                                                            editRow.setOnClickListener(DismissRunClickListener(newDialog, task, 21))
                                                            shareRow.setOnClickListener(DismissRunClickListener(newDialog, onShare, 22))
                                                            saveRow.setOnClickListener(DismissRunClickListener(newDialog, onSave, 23))
                                                            wallpaperRow.setOnClickListener(DismissRunClickListener(newDialog, onWallpaper, 24))
                                                            // Returning here is the only way to skip the throw
                                                            // below.
                                                            return
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
                    }
                }
            }
            1 -> {
                val absoluteAdapterPosition = (holder as GalleryHolder).absoluteAdapterPosition
                val galleryListener = ((owner as AdCallbacks).screen as GalleryScreenView).listener
                if (galleryListener != null) {
                    val act = galleryListener as ActivityHolder
                    val activity = act.activity
                    val appContainer = AppContainer.session
                    val images = appContainer.slots
                    // Storage is written and saved only when the slot already exists. The screen
                    // is updated either way.
                    if (images.containsKey(absoluteAdapterPosition)) {
                        // GalleryAdapter binds an empty string as the icon tile with the delete
                        // button hidden.
                        images.put(absoluteAdapterPosition, "")
                        appContainer.saveSlots()
                    }
                    val screen = activity.findScreen("SCREEN_GALLERY")
                    if (screen is GalleryScreenView) {
                        screen.updateImage(absoluteAdapterPosition, "")
                        // The !! throws NullPointerException if the activity's binding is null at
                        // this point.
                        val instance = Snackbar.make(activity.binding!!.first as ConstraintLayout, activity.getString(2131820726), 0)
                        // The undo action receives the position, the old path from data, the
                        // screen and this Snackbar.
                        instance.setAction(activity.getString(2131820606), UndoRestoreListener(absoluteAdapterPosition, data as String, screen, instance))
                        instance.show()
                    }
                }
            }
            else -> {
                // The dialog is dismissed before the runnable runs, and neither happens once the
                // activity is finishing.
                if (!(owner as Activity).isFinishing) {
                    (holder as AlertDialog).dismiss()
                    (data as Runnable).run()
                }
            }
        }
    }
}

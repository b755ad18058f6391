/*
 * Handles two kinds of click from the profile screen, chosen by the action number given at
 * construction: action 0 opens a frames dialog, and any other value leads to the premium screen.
 * For those other values, a null view runs the switch at once, while a real view is first animated
 * by ImageUtils.animateThen, which is handed a ScreenTask to run. The frames path reads the frames
 * unlock state, inflates one of two dialog layouts, shows it through AlertDialogHolder and only
 * then wires its click listeners to the shown dialog. Every required view lookup throws
 * NullPointerException naming the resource when the view is absent.
 */
package app.profile.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.appcompat.app.AlertDialog
import viewbind.ViewFinder
import app.dialogs.AlertDialogHolder
import app.dialogs.ActionClickListener as DismissClickListener
import app.dialogs.DismissRunClickListener
import app.dialogs.ImageUtils
import unlocks.UnlockState
import app.tasks.ScreenTask
import albetra.core.activity.MainActivity
import albetra.core.types.Screen
import albetra.image_editor.widget.ImageEditorSettings
import albetra.image_editor.widget.frames_picker.FramesPicker
import app.holder.FourValueHolder
import app.holder.TwoValueHolder

/**
 * Action 0 opens the frames dialog, and every other value, negative ones included, takes the
 * premium path; presenter supplies the holder that the activity is taken from.
 */
class ActionClickListener(
    val presenter: ProfileView,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // Action 0 ignores the view entirely and does nothing while the presenter has no
                // listener.
                val listener = presenter.listener
                if (listener != null) {
                    viewBuyFrames(listener)
                }
            }
            else -> {
                // A null view skips the animation and switches screens directly.
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        // The holder's d value must be a MainActivity, otherwise this cast throws
                        // ClassCastException.
                        val activity = listener.d as MainActivity
                        // premiumFrom is read from currentScreen before showScreen is called, so
                        // it records the screen shown at the moment of the click.
                        activity.premiumFrom = activity.currentScreen
                        activity.showScreen(Screen.PREMIUM)
                    }
                } else {
                    // With a real view the switch is deferred: animateThen gets the view and a
                    // ScreenTask tagged OPEN_PREMIUM_FROM_PROFILE for this presenter.
                    ImageUtils.animateThen(view, ScreenTask(presenter, ScreenTask.OPEN_PREMIUM_FROM_PROFILE))
                }
            }
        }
    }

    /**
     * The frames unlock flag picks one of two dialog layouts. Each is built only if the activity
     * is not finishing; otherwise the click is dropped.
     */
    private fun viewBuyFrames(listener: TwoValueHolder) {
        val activity = listener.d as MainActivity
        // The picker is reached through a chain of casts on the activity binding; binding!! throws
        // NullPointerException if the binding is null, and any mismatched type throws
        // ClassCastException. Only the picker's context is used here.
        val framesPicker =
            ((activity.binding!!.third as FourValueHolder).e as ImageEditorSettings).binding.fourth as FramesPicker
        // True builds the dialog with the sixteen frame images; false builds the dialog that leads
        // to the store.
        val newValue = UnlockState.get(framesPicker.context).framesUnlocked
        if (newValue) {
            // One task is shared by all sixteen frame listeners; it is built from the holder's c
            // value, which must be a ProfileView.
            val task = ScreenTask(listener.c as ProfileView, ScreenTask.REFRESH_BACKGROUND_STRIP)
            if (!activity.isFinishing) {
                // Inflated with no parent and attachToRoot false, so the view is attached only
                // once the dialog takes it as its content.
                val root = LayoutInflater.from(activity).inflate(2131492926, null, false)
                // Declared locally so it can capture root and name the missing resource through
                // getResourceName.
                fun missing(id: Int) = NullPointerException(
                    "Missing required view with ID: " + root.resources.getResourceName(id)
                )
                val imageViewExit: View = ViewFinder.find(2131296712, root) as AppCompatImageView?
                    ?: throw missing(2131296712)
                val imageViewFrame1 = ViewFinder.find(2131296729, root) as AppCompatImageView?
                    ?: throw missing(2131296729)
                val imageViewFrame2 = ViewFinder.find(2131296730, root) as AppCompatImageView?
                    ?: throw missing(2131296730)
                val imageViewFrame3 = ViewFinder.find(2131296731, root) as AppCompatImageView?
                    ?: throw missing(2131296731)
                val imageViewFrame4 = ViewFinder.find(2131296732, root) as AppCompatImageView?
                    ?: throw missing(2131296732)
                val imageViewFrame5 = ViewFinder.find(2131296733, root) as AppCompatImageView?
                    ?: throw missing(2131296733)
                val imageViewFrame6 = ViewFinder.find(2131296734, root) as AppCompatImageView?
                    ?: throw missing(2131296734)
                val imageViewFrame7 = ViewFinder.find(2131296735, root) as AppCompatImageView?
                    ?: throw missing(2131296735)
                val imageViewFrame8 = ViewFinder.find(2131296736, root) as AppCompatImageView?
                    ?: throw missing(2131296736)
                val imageViewFrame9 = ViewFinder.find(2131296737, root) as AppCompatImageView?
                    ?: throw missing(2131296737)
                val imageViewFrame10 = ViewFinder.find(2131296738, root) as AppCompatImageView?
                    ?: throw missing(2131296738)
                val imageViewFrame11 = ViewFinder.find(2131296739, root) as AppCompatImageView?
                    ?: throw missing(2131296739)
                val imageViewFrame12 = ViewFinder.find(2131296740, root) as AppCompatImageView?
                    ?: throw missing(2131296740)
                val imageViewFrame13 = ViewFinder.find(2131296741, root) as AppCompatImageView?
                    ?: throw missing(2131296741)
                val imageViewFrame14 = ViewFinder.find(2131296742, root) as AppCompatImageView?
                    ?: throw missing(2131296742)
                val imageViewFrame15 = ViewFinder.find(2131296743, root) as AppCompatImageView?
                    ?: throw missing(2131296743)
                val imageViewFrame16 = ViewFinder.find(2131296744, root) as AppCompatImageView?
                    ?: throw missing(2131296744)

                // The layout root must be a FrameLayout, otherwise this cast throws
                // ClassCastException.
                val layout = root as FrameLayout
                val builder = AlertDialog.Builder(activity)
                builder.setView(layout)
                // The dialog is shown before any listener is set, because each listener needs the
                // dialog instance that AlertDialogHolder.show returns.
                val dialog = AlertDialogHolder.show(activity, builder)
                imageViewExit.setOnClickListener(DismissClickListener(dialog, 1))
                // Drawable ids rise with the frame index: frame 1 gets 2131165431, frame 9 gets
                // 2131165439 and frame 16 gets 2131165446.
                imageViewFrame1.setImageResource(2131165431)
                imageViewFrame2.setImageResource(2131165432)
                imageViewFrame9.setImageResource(2131165439)
                imageViewFrame10.setImageResource(2131165440)
                imageViewFrame11.setImageResource(2131165441)
                imageViewFrame12.setImageResource(2131165442)
                imageViewFrame13.setImageResource(2131165443)
                imageViewFrame14.setImageResource(2131165444)
                imageViewFrame15.setImageResource(2131165445)
                imageViewFrame16.setImageResource(2131165446)
                imageViewFrame3.setImageResource(2131165433)
                imageViewFrame4.setImageResource(2131165434)
                imageViewFrame5.setImageResource(2131165435)
                imageViewFrame6.setImageResource(2131165436)
                imageViewFrame7.setImageResource(2131165437)
                imageViewFrame8.setImageResource(2131165438)
                // Each frame passes a distinct code from 2 to 17 with the shared task: frames 1
                // and 2 give 9 and 10, frames 9 to 15 give 11 to 17, frame 16 gives 2, and frames
                // 3 to 8 give their own index. For example, frame 12 hands code 14 to its
                // DismissRunClickListener.
                imageViewFrame1.setOnClickListener(DismissRunClickListener(dialog, task, 9))
                imageViewFrame2.setOnClickListener(DismissRunClickListener(dialog, task, 10))
                imageViewFrame9.setOnClickListener(DismissRunClickListener(dialog, task, 11))
                imageViewFrame10.setOnClickListener(DismissRunClickListener(dialog, task, 12))
                imageViewFrame11.setOnClickListener(DismissRunClickListener(dialog, task, 13))
                imageViewFrame12.setOnClickListener(DismissRunClickListener(dialog, task, 14))
                imageViewFrame13.setOnClickListener(DismissRunClickListener(dialog, task, 15))
                imageViewFrame14.setOnClickListener(DismissRunClickListener(dialog, task, 16))
                imageViewFrame15.setOnClickListener(DismissRunClickListener(dialog, task, 17))
                imageViewFrame16.setOnClickListener(DismissRunClickListener(dialog, task, 2))
                imageViewFrame3.setOnClickListener(DismissRunClickListener(dialog, task, 3))
                imageViewFrame4.setOnClickListener(DismissRunClickListener(dialog, task, 4))
                imageViewFrame5.setOnClickListener(DismissRunClickListener(dialog, task, 5))
                imageViewFrame6.setOnClickListener(DismissRunClickListener(dialog, task, 6))
                imageViewFrame7.setOnClickListener(DismissRunClickListener(dialog, task, 7))
                imageViewFrame8.setOnClickListener(DismissRunClickListener(dialog, task, 8))
            }
        } else {
            // In this branch the click opens the store, where frames are sold, rather than a
            // ScreenTask.
            val callback = Runnable {
                // storeFrom is read from currentScreen before the store screen is shown, and store
                // settings are synced only after the switch.
                activity.storeFrom = activity.currentScreen
                activity.showScreen(Screen.STORE)
                activity.syncStoreSettings()
            }
            if (!activity.isFinishing) {
                // This layout holds a premium row, an exit image and one more image that is only
                // checked for presence.
                val root = LayoutInflater.from(activity).inflate(2131492927, null, false)
                fun missing(id: Int) = NullPointerException(
                    "Missing required view with ID: " + root.resources.getResourceName(id)
                )
                val premiumLayout: View = ViewFinder.find(2131296410, root) as ConstraintLayout?
                    ?: throw missing(2131296410)
                val imageViewExit: View = ViewFinder.find(2131296712, root) as AppCompatImageView?
                    ?: throw missing(2131296712)
                // Throws if the view is absent; the lookup result is not kept.
                ViewFinder.find(2131296716, root) as AppCompatImageView? ?: throw missing(2131296716)

                val layout = root as FrameLayout
                val builder = AlertDialog.Builder(activity)
                builder.setView(layout)
                val dialog = AlertDialogHolder.show(activity, builder)
                // This exit passes code 3, where the exit of the frames dialog passes 1.
                imageViewExit.setOnClickListener(DismissClickListener(dialog, 3))
                // The premium row runs the store callback with code 18; the callback captures
                // activity, so it acts on the same activity that showed the dialog.
                premiumLayout.setOnClickListener(DismissRunClickListener(dialog, callback, 18))
            }
        }
    }
}

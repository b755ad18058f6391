/*
 * Handles clicks for several screens through one listener type that holds four untyped slots,
 * whose meaning depends on `kind`. Kind 0 is set on each image cell by `ImageItemViewHolder.bind`.
 * It moves the adapter's selection highlight, then acts on the item name: it opens a popup, clears
 * a slot, shows the color panel, assigns the image, or opens a locked-item dialog. Kind 1 forwards
 * the click to an `ActionDispatcher` under the name "click". Every other kind checks a number
 * typed into a text field, saves it as the span count, dismisses a dialog and runs a follow-up
 * runnable. The slots are cast only inside `onClick`, so a caller that passes the wrong types for
 * its kind fails at click time with a ClassCastException.
 */
package app.gallery.ui

import android.app.Activity
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import albetra.core.activity.MainActivity
import app.holder.TwoValueHolder
import clicks.ClickListener
import app.actions.ActionDispatcher
import app.actions.context.ActionContext
import platform.Screens
import app.tasks.ClickHandler
import app.tasks.MainActivityCallback
import app.tasks.MainActivityTask
import app.dialogs.AlertDialogHolder
import app.dialogs.ActionClickListener as DialogActionClickListener
import app.dialogs.DismissRunClickListener
import androidx.appcompat.app.AlertDialog
import bindings.TripleBinding
import content.ContentBinding
import panels.PanelBinding
import viewbind.ViewFinder
import app.data.AppContainer

class ActionClickListener : View.OnClickListener {
    // Selects which of the click actions below this listener performs.
    val kind: Int
    /**
     * For kind 0 the slots hold the image name, the `MainActivityCallback`, the
     * `ImageItemViewHolder` and the image list. For kind 1 they hold the dispatcher, the context,
     * the view and the action list. For other kinds they hold an `Activity`, an `AlertDialog`, a
     * `Runnable` and a `TwoValueHolder`.
     */
    val source: Any?
    val handler: Any?
    val target: Any?
    val data: Any?

    constructor(
        dispatcher: ActionDispatcher,
        context: ActionContext,
        target: View,
        actions: List<*>
    ) {
        // This constructor always fixes kind to 1, so these four arguments always go to the
        // dispatcher branch of `onClick`.
        kind = 1
        source = dispatcher
        handler = context
        this.target = target
        data = actions
    }

    /**
     * The arguments come in the order source, data, handler, target. This is not the order the
     * fields are declared in, so callers must follow this parameter list. For example,
     * `ImageItemViewHolder` passes (imageName, images, listener, this, 0).
     */
    constructor(source: Any?, data: Any?, handler: Any?, target: Any?, kind: Int) {
        this.kind = kind
        this.source = source
        this.data = data
        this.handler = handler
        this.target = target
    }

    override fun onClick(view: View) {
        // Read once per click. It is used for the unlock-counter preferences in kind 0 and for the
        // span count in the other kinds.
        val session = AppContainer.session
        when (kind) {
            0 -> {
                val imageName = source as String
                val images = data as List<*>
                val listener = handler as MainActivityCallback
                val holder = target as ImageItemViewHolder
                // Special entries take their number from the fourth image of the list.
                val number = if (imageName != "image background" && imageName != "delete" && imageName != "color") {
                    // The item number is the text before the first dot, so "12.png" gives 12 and
                    // itemIndex 11. A name with no dot makes `substring(0, -1)` throw, and a
                    // non-numeric prefix throws NumberFormatException.
                    imageName.substring(0, imageName.indexOf(".")).toInt()
                } else {
                    // This needs at least four entries in the list, and entry 3 must also have the
                    // "number.extension" form.
                    val fallbackName = images[3] as String
                    fallbackName.substring(0, fallbackName.indexOf(".")).toInt()
                }
                // The zero-based index is used only by the "delete" branch.
                val itemIndex = number - 1
                val position = holder.absoluteAdapterPosition
                val unlocked = holder.unlocked
                val activity: MainActivity = listener.activity
                // Locked items never take the selection, so clicking one leaves the previous
                // highlight in place.
                if (unlocked) {
                    // In category 0 the first three positions are never selected. In other
                    // categories the first two are never selected.
                    if (activity.categoryPosition == 0) {
                        if (position != 0 && position != 1 && position != 2) {
                            val adapter = activity.itemAdapter!!
                            val previous = adapter.selectedPosition
                            // Clicking the selected cell again sends no notification. Otherwise
                            // the old and new cells each get the "update_selected" payload, which
                            // `ImageItemViewHolder.bind` handles by toggling only `isSelected`,
                            // without reloading the bitmap. A value of -1 means nothing was
                            // selected.
                            if (previous != position) {
                                adapter.selectedPosition = position
                                if (previous != -1) {
                                    adapter.notifyItemChanged(previous, "update_selected")
                                }
                                val current = adapter.selectedPosition
                                if (current != -1) {
                                    adapter.notifyItemChanged(current, "update_selected")
                                }
                            }
                        }
                    } else if (position != 0 && position != 1) {
                        val adapter = activity.itemAdapter!!
                        val previous = adapter.selectedPosition
                        if (previous != position) {
                            adapter.selectedPosition = position
                            if (previous != -1) {
                                adapter.notifyItemChanged(previous, "update_selected")
                            }
                            val current = adapter.selectedPosition
                            if (current != -1) {
                                adapter.notifyItemChanged(current, "update_selected")
                            }
                        }
                    }
                }

                // The selection update above runs first for every name, and the name then decides
                // the action.
                when (imageName) {
                    "image background" -> {
                        // The popup is anchored to the list's fourth attached child. If fewer than
                        // four children are attached, `getChildAt` returns null and the click does
                        // nothing.
                        val anchor = ((((activity.binding!!.fourth as ContentBinding).lists as TripleBinding)
                            .second) as RecyclerView).getChildAt(3) ?: return
                        val popupView = LayoutInflater.from(activity).inflate(2131493036, null, false)
                        // `missingId` always holds the ID currently being looked up, so the
                        // exception below names the first view that is absent.
                        var missingId = 2131296449
                        val firstOption = ViewFinder.find(2131296449, popupView) as LinearLayout?
                        if (firstOption != null) {
                            missingId = 2131296450
                            val secondOption = ViewFinder.find(2131296450, popupView) as LinearLayout?
                            if (secondOption != null) {
                                // The popup is shown first, and then the option listeners are
                                // attached. The first option also receives the window.
                                val window: PopupWindow = Screens.showPopup(anchor, popupView as ScrollView)
                                firstOption.setOnClickListener(ClickListener(activity, 1, window))
                                secondOption.setOnClickListener(ClickHandler(activity, 14))
                                return
                            }
                        }
                        val resourceName = popupView.resources.getResourceName(missingId)
                        // A layout lacking either option view fails immediately and names the
                        // missing resource.
                        throw NullPointerException("Missing required view with ID: " + resourceName)
                    }

                    "delete" -> {
                        // Clearing uses the parsed index. The index comes from images[3] because
                        // "delete" has no number of its own.
                        activity.assignImageToSlot(itemIndex, "clear")
                    }

                    "color" -> {
                        (((activity.binding!!.fourth as ContentBinding).lists as TripleBinding)
                            .root as LinearLayout).visibility = View.GONE
                        (((activity.binding!!.fourth as ContentBinding).colorPanel as PanelBinding)
                            .first as LinearLayout).visibility = View.VISIBLE
                        (((activity.binding!!.fourth as ContentBinding).colorPanel as PanelBinding)
                            .first as LinearLayout).post(MainActivityTask(activity, MainActivityTask.RESET_BACKGROUND_COLOR_PICKER))
                    }

                    else -> {
                        // An unlocked image is assigned to the slot given by the current category
                        // position.
                        if (unlocked) {
                            activity.assignImageToSlot(activity.categoryPosition, imageName)
                            return
                        }
                        // The three tasks are built before the dialog. Each one runs only through
                        // a `DismissRunClickListener` after its option is tapped.
                        val primaryTask = MainActivityTask(activity, MainActivityTask.REQUEST_REWARD_ONE_TIME_DYNAMIC)
                        val secondaryTask = MainActivityTask(activity, MainActivityTask.OPEN_PREMIUM_FROM_BACKGROUND_ITEM)
                        val ratingTask = MainActivityTask(activity, MainActivityTask.RATE_APP_TASK)
                        // No dialog is shown for a finishing activity.
                        if (activity.isFinishing) {
                            return
                        }
                        // All seven views must exist. Four of them are only checked for presence
                        // and are never used afterwards.
                        val dialogView = LayoutInflater.from(activity).inflate(2131492924, null, false)
                        var missingId = 2131296406
                        val secondaryOption = ViewFinder.find(2131296406, dialogView) as ConstraintLayout?
                        if (secondaryOption != null) {
                            missingId = 2131296411
                            val ratingOption = ViewFinder.find(2131296411, dialogView) as ConstraintLayout?
                            if (ratingOption != null) {
                                missingId = 2131296415
                                val primaryOption = ViewFinder.find(2131296415, dialogView) as FrameLayout?
                                if (primaryOption != null) {
                                    missingId = 2131296711
                                    if (ViewFinder.find(2131296711, dialogView) as AppCompatImageView? != null) {
                                        missingId = 2131296712
                                        val closeButton =
                                            ViewFinder.find(2131296712, dialogView) as AppCompatImageView?
                                        if (closeButton != null) {
                                            missingId = 2131296717
                                            if (ViewFinder.find(2131296717, dialogView) as AppCompatImageView? != null) {
                                                missingId = 2131296724
                                                if (ViewFinder.find(2131296724, dialogView) as AppCompatImageView? != null) {
                                                    val layout = dialogView as FrameLayout
                                                    val builder = AlertDialog.Builder(activity)
                                                    builder.setView(layout)
                                                    val dialog: AlertDialog =
                                                        AlertDialogHolder.show(activity, builder)
                                                    closeButton.setOnClickListener(DialogActionClickListener(dialog, 9))
                                                    // `PREF_CLICK_UNLOCK` counts how many times the
                                                    // reward and premium options have been offered. On
                                                    // the first locked click the count is 0, so those
                                                    // two options show and the count becomes 1. Later
                                                    // clicks show only the rating option while
                                                    // `PREF_LOCKED_ITEM_RATING` is true, which is its
                                                    // default. If that flag is false, the count keeps
                                                    // rising and the reward and premium options keep
                                                    // showing.
                                                    val clickCount = (session.store.value as SharedPreferences)
                                                        .getInt("PREF_CLICK_UNLOCK", 0)
                                                    if (clickCount >= 1 && (session.store.value as SharedPreferences)
                                                            .getBoolean("PREF_LOCKED_ITEM_RATING", true)
                                                    ) {
                                                        secondaryOption.visibility = View.GONE
                                                        primaryOption.visibility = View.GONE
                                                        ratingOption.visibility = View.VISIBLE
                                                    } else {
                                                        val nextCount = clickCount + 1
                                                        // `putInt` takes the value first and the key second.
                                                        session.putInt(nextCount, "PREF_CLICK_UNLOCK")
                                                        secondaryOption.visibility = View.VISIBLE
                                                        primaryOption.visibility = View.VISIBLE
                                                        ratingOption.visibility = View.GONE
                                                    }
                                                    primaryOption.setOnClickListener(DismissRunClickListener(dialog, primaryTask, 26))
                                                    secondaryOption.setOnClickListener(DismissRunClickListener(dialog, secondaryTask, 27))
                                                    ratingOption.setOnClickListener(DismissRunClickListener(dialog, ratingTask, 28))
                                                    return
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        val resourceName = dialogView.resources.getResourceName(missingId)
                        throw NullPointerException("Missing required view with ID: " + resourceName)
                    }
                }
            }

            // Only objects built with the four-argument constructor reach this branch, unless a
            // caller passes kind 1 explicitly.
            1 -> {
                (source as ActionDispatcher).dispatch(
                    handler as ActionContext,
                    target as View,
                    data as List<*>,
                    "click"
                )
            }

            else -> {
                // Any kind other than 0 or 1 lands here, and the slots must hold an Activity, a
                // TwoValueHolder, an AlertDialog and a Runnable.
                val activity = source as Activity
                if (!activity.isFinishing) {
                    val text: Editable? = ((data as TwoValueHolder).d as AppCompatEditText).text
                    // A null or empty field shows a toast and leaves the dialog open.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(activity.applicationContext, 2131820898, Toast.LENGTH_LONG).show()
                    } else {
                        val spanCount: Int
                        try {
                            // "abc" fails to parse and shows a toast. "12" parses but is out of
                            // range. "4" is accepted.
                            spanCount = Integer.parseInt(text.toString())
                        } catch (e: NumberFormatException) {
                            Toast.makeText(activity.applicationContext, 2131820688, Toast.LENGTH_LONG).show()
                            return
                        }
                        // The bounds 1 to 10 are inclusive. On any rejected input the dialog stays
                        // open so the user can try again.
                        if (spanCount >= 1 && spanCount <= 10) {
                            // The value is saved before the dialog is dismissed and the runnable
                            // runs.
                            session.putInt(spanCount, "PREF_SPAN_COUNT")
                            (handler as AlertDialog).dismiss()
                            (target as Runnable).run()
                        } else {
                            Toast.makeText(activity.applicationContext, 2131820688, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }
}

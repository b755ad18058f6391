/*
 * Routes clicks from the settings screen to one behaviour, chosen by the integer action fixed at
 * construction, so one class serves many views. Most branches first read the screen's listener as
 * a SettingsController and do nothing when it is null. Through the controller they reach the main
 * activity and the screen's view binding. Preferences such as debug purchases, premium, span count
 * and sound are shared through AppContainer.session and persisted in its store. Actions 3 and 5
 * flip their checkbox themselves and then run the same steps as 4 and 6, which only read the
 * checkbox's current state.
 */
package app.profile.ui

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.appcompat.app.AlertDialog
import albetra.core.R
import albetra.core.activity.MainActivity
import albetra.core.types.Screen
import app.holder.TwoValueHolder
import controllers.SettingsController
import app.data.AppContainer
import databinding.SettingsScreenBinding
import app.dialogs.ActionClickListener
import app.dialogs.AlertDialogHolder
import app.gallery.ui.ActionClickListener as ComponentActionClickListener
import app.tasks.MainActivityTask
import viewbind.ViewFinder

/**
 * action selects the branch in onClick: values 0 to 8 have their own cases, and any other value,
 * negatives included, falls through to the sound toggle.
 */
class SettingsClickListener(val owner: SettingsScreen, val action: Int) :
    View.OnClickListener {
    override fun onClick(clickedView: View?) {
        val session = AppContainer.session
        when (action) {
            // back from the settings screen
            0 -> {
                val listener = owner.listener
                if (listener != null) {
                    val controller: SettingsController =
                        listener
                    val activity = controller.activity
                    activity.removeScreen("SCREEN_SETTINGS")
                    activity.showScreen(Screen.MAIN)
                }
            }
            1 -> {
                val listener = owner.listener
                if (listener != null) {
                    val controller: SettingsController =
                        listener
                    val activity = controller.activity
                    activity.toggleScreenRecording()
                }
            }
            // every fifth tap shows or hides the debug panels
            2 -> {
                val listener = owner.listener
                if (listener != null) {
                    val controller: SettingsController =
                        listener
                    val activity = controller.activity
                    activity.apply {
                        // The counter lives on the activity rather than on this listener, so taps
                        // made through different listener instances add up; the fifth tap raises
                        // it to 5 and passes the check.
                        debugTapCount++
                        if (debugTapCount >= 5) {
                            val screen: SettingsScreen = controller.screen
                            val panelOne: View = screen.binding.panelOne
                            val panelTwo: View = screen.binding.panelTwo
                            // Only panelTwo's visibility decides the new state, and both panels
                            // get that state, so panelOne follows panelTwo even if they were out
                            // of step.
                            if (panelTwo.visibility == View.VISIBLE) {
                                panelTwo.visibility = View.GONE
                                panelOne.visibility = View.GONE
                            } else {
                                panelTwo.visibility = View.VISIBLE
                                panelOne.visibility = View.VISIBLE
                            }
                            // Resetting after each toggle means the next show or hide needs five
                            // more taps.
                            debugTapCount = 0
                        }
                    }
                }
            }
            // debug purchases label: toggles the checkbox first
            3 -> {
                val one: SettingsScreenBinding = owner.binding
                val item: AppCompatCheckBox = one.debugPurchasesCheck as AppCompatCheckBox
                // The checkbox is flipped by hand and its new state is read back below; action 4
                // runs the same steps but reads the box without flipping it.
                item.isChecked = !item.isChecked
                val listener = owner.listener
                if (listener != null) {
                    val isChecked: Boolean = (one.debugPurchasesCheck as AppCompatCheckBox).isChecked
                    val controller: SettingsController = listener as SettingsController
                    val container = session
                    // The flag is set in memory and persisted under PREF_DEBUG_PURCHASES, so the
                    // session and the store hold the same value.
                    container.debug = isChecked
                    container.store.putBoolean("PREF_DEBUG_PURCHASES", isChecked)
                    // Turning debug purchases off clears the owned products and saves the empty
                    // set, sets premium to false in memory and in the store, and then posts
                    // MainActivityTask with code 4 to the UI thread.
                    if (!isChecked) {
                        val activity = controller.activity as MainActivity
                        val purchasesContainer = session
                        purchasesContainer.ownedProducts.clear()
                        purchasesContainer.savePurchases()
                        val premiumContainer = session
                        premiumContainer.premium = false
                        premiumContainer.store.putBoolean("PREF_PREMIUM_ACTIVE", false)
                        activity.runOnUiThread(
                            MainActivityTask(
                                activity,
                                4
                            )
                        )
                    }
                }
            }
            4 -> {
                val listener = owner.listener
                if (listener != null) {
                    // Same steps as action 3 without flipping the checkbox first, so the state is
                    // taken exactly as the box shows it.
                    val isChecked =
                        (owner.binding.debugPurchasesCheck as AppCompatCheckBox).isChecked
                    val controller: SettingsController = listener as SettingsController
                    val container = session
                    container.debug = isChecked
                    container.store.putBoolean("PREF_DEBUG_PURCHASES", isChecked)
                    if (!isChecked) {
                        val activity = controller.activity as MainActivity
                        val purchasesContainer = session
                        purchasesContainer.ownedProducts.clear()
                        purchasesContainer.savePurchases()
                        val premiumContainer = session
                        premiumContainer.premium = false
                        premiumContainer.store.putBoolean("PREF_PREMIUM_ACTIVE", false)
                        activity.runOnUiThread(MainActivityTask(activity, 4))
                    }
                }
            }
            5 -> {
                val item: AppCompatCheckBox = owner.binding.checkboxOne
                // checkboxOne is flipped and its new state goes to setDebugPurchases; action 6
                // passes the state without flipping.
                item.isChecked = !item.isChecked
                val listener = owner.listener
                if (listener != null) {
                    val isChecked: Boolean = owner.binding.checkboxOne.isChecked
                    val controller: SettingsController = listener
                    controller.setDebugPurchases(isChecked)
                }
            }
            6 -> {
                val listener = owner.listener
                if (listener != null) {
                    val isChecked =
                        owner.binding.checkboxOne.isChecked
                    val controller: SettingsController = listener
                    controller.setDebugPurchases(isChecked)
                }
            }
            // span count dialog
            7 -> {
                val listener = owner.listener
                if (listener != null) {
                    val controller: SettingsController =
                        listener
                    val activity = controller.activity
                    // The task is built before the dialog exists and is handed to the card view's
                    // listener, together with the value holder and the dialog.
                    val onGoingTask = MainActivityTask(activity, MainActivityTask.REFRESH_GALLERY_AND_CATEGORIES)
                    // No dialog is inflated or shown once the activity is finishing.
                    if (activity.isFinishing) return
                    val root = LayoutInflater.from(activity).inflate(
                        R.layout.span_count_dialog,
                        null, false
                    )
                    // missingId always holds the id of the view being looked up next, so a failed
                    // lookup names the right view; for example, if the card is found but the edit
                    // text is not, the message names span_count_edit_text.
                    var missingId = R.id.card_view
                    val cardView = ViewFinder.find(R.id.card_view, root) as ConstraintLayout?
                    if (cardView != null) {
                        missingId = R.id.span_count_edit_text
                        val spanCountEditText =
                            ViewFinder.find(R.id.span_count_edit_text, root) as AppCompatEditText?
                        if (spanCountEditText != null) {
                            missingId = R.id.close_button
                            val closeBtn = ViewFinder.find(R.id.close_button, root) as AppCompatImageView?
                            if (closeBtn != null) {
                                // The inflated root must be a FrameLayout; any other root type
                                // throws ClassCastException here.
                                val binding = root as FrameLayout
                                val spanCountBinding = TwoValueHolder(binding, cardView, spanCountEditText, closeBtn)
                                val builder = AlertDialog.Builder(activity)
                                builder.setView(binding)
                                val dialog = AlertDialogHolder.show(activity, builder)
                                // Shows the stored span count, or 4 when none has been saved.
                                spanCountEditText.setText(
                                    (session
                                        .store.value as SharedPreferences).getInt("PREF_SPAN_COUNT", 4).toString()
                                )
                                // The close button gets dialog action 6, while the card view gets
                                // the gallery listener with action 2.
                                closeBtn.setOnClickListener(
                                    ActionClickListener(
                                        dialog,
                                        6
                                    )
                                )
                                cardView.setOnClickListener(
                                    ComponentActionClickListener(
                                        activity,
                                        spanCountBinding,
                                        dialog,
                                        onGoingTask,
                                        2
                                    )
                                )
                                // Returning here skips the throw below, which is reached only when
                                // one of the three lookups returned null.
                                return
                            }
                        }
                    }
                    // Turns the id of the view that was not found into its resource name for the
                    // error message.
                    val resourceName =
                        root.resources.getResourceName(missingId)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
            }
            8 -> {
                val listener = owner.listener
                if (listener != null) {
                    val controller: SettingsController = listener
                    val activity: MainActivity =
                        controller.activity
                    // The screen shown before the switch is recorded in profileFrom before the
                    // profile screen replaces it.
                    activity.profileFrom = activity.currentScreen
                    activity.showScreen(Screen.PROFILE)
                }
            }
            // sound on/off
            else -> {
                val listener = owner.listener
                if (listener != null) {
                    val controller: SettingsController =
                        listener
                    // The stored value defaults to true, so the first tap with nothing saved reads
                    // true, inverts it to false and stores false, which turns sound off.
                    val isChecked = !(session.store.value as SharedPreferences)
                        .getBoolean("PREF_PLAY_SOUNDS", true)
                    session.store
                        .putBoolean("PREF_PLAY_SOUNDS", isChecked)
                    with(controller.screen) {
                        // The sound icon's selected state is set to the new sound setting, so it
                        // is selected exactly when sounds are on.
                        binding.soundIcon.setSelected(
                            isChecked
                        )
                    }
                }
            }
        }
    }

}

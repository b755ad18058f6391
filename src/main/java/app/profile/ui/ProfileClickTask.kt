/*
 * Runs one profile action chosen by an integer code: a 20, 10, 5 or 1 dollar donation, opening
 * premium, leaving the profile screen, sending an ad-view-counter event, or toggling screen
 * recording. Each branch first returns if the context Activity is finishing. It then acts only
 * when the owner's listener is set, and reaches MainActivity by casting the holder's d. For a
 * donation, if the session has billing disabled it bumps a stored count and refreshes; otherwise
 * it starts a purchase flow for the matching product id.
 */
package app.profile.ui

import android.app.Activity
import android.content.Context
import app.ads.AdEvent
import albetra.core.activity.MainActivity
import albetra.core.types.Screen
import app.holder.TwoValueHolder
import app.data.AppContainer

class ProfileClickTask(action: Int, context: Context, owner: ProfileView) : Runnable {

    /**
     * Selects the branch in run. Codes 0 to 7 are handled explicitly, and any other value,
     * negatives included, falls to the one-dollar donation.
     */
    val action: Int
    /**
     * Must be an Activity, because every branch casts it before doing anything else, and any other
     * Context throws ClassCastException.
     */
    val context: Context

    /**
     * Supplies listener; while that is null, every branch does nothing.
     */
    val owner: ProfileView

    init {
        this.action = action
        this.context = context
        this.owner = owner
    }

    override fun run() {
        when (action) {
            0 -> {
                // Checked first so that no purchase or screen change starts on an Activity that is
                // going away.
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    val owner = it as TwoValueHolder
                    // The count key and the product id below both name the twenty-dollar tier, and
                    // ProfileView.updateDonationCounts reads this same PREF key to show the count.
                    val billingDisabled = AppContainer.session.billingDisabled
                    val activity = owner.d as MainActivity
                    if (billingDisabled) {
                        MainActivity.bumpCounterAndRefresh(activity, "PREF_DONATE_20_DOLLARS_COUNT")
                    } else {
                        // If billingManager is null, the safe call skips the purchase without any
                        // error.
                        activity.billingManager?.launchPurchaseFlow(activity, "donate_20_dollars")
                    }
                }
            }

            1 -> {
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    val owner = it as TwoValueHolder
                    val billingDisabled = AppContainer.session.billingDisabled
                    val activity = owner.d as MainActivity
                    if (billingDisabled) {
                        MainActivity.bumpCounterAndRefresh(activity, "PREF_DONATE_10_DOLLARS_COUNT")
                    } else {
                        activity.billingManager?.launchPurchaseFlow(activity, "donate_10_dollars")
                    }
                }
            }

            2 -> {
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    val owner = it as TwoValueHolder
                    val billingDisabled = AppContainer.session.billingDisabled
                    val activity = owner.d as MainActivity
                    if (billingDisabled) {
                        MainActivity.bumpCounterAndRefresh(activity, "PREF_DONATE_5_DOLLARS_COUNT")
                    } else {
                        activity.billingManager?.launchPurchaseFlow(activity, "donate_5_dollars")
                    }
                }
            }

            3 -> {
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    it.openPremium()
                }
            }

            4 -> {
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    val owner = it as TwoValueHolder
                    val activity = owner.d as MainActivity
                    // The screen is removed by the same tag that ProfileView.getScreenTag returns,
                    // so the two strings must match.
                    activity.removeScreen("SCREEN_PROFILE")
                    // profileFrom is read before it is reset, so the user returns to the screen
                    // they came from. The next opening falls back to MAIN unless profileFrom is
                    // set again.
                    activity.showScreen(activity.profileFrom)
                    activity.profileFrom = Screen.MAIN
                }
            }

            // Codes 5 and 7 run the same ad event.
            5 -> {
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    (it.d as MainActivity).adController.handleEvent(AdEvent.AD_VIEW_COUNTER)
                }
            }

            6 -> {
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    val owner = it as TwoValueHolder
                    (owner.d as MainActivity).toggleScreenRecording()
                }
            }

            7 -> {
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    (it.d as MainActivity).adController.handleEvent(AdEvent.AD_VIEW_COUNTER)
                }
            }

            else -> {
                if ((context as Activity).isFinishing) {
                    return
                }
                owner.listener?.let {
                    val owner = it as TwoValueHolder
                    val billingDisabled = AppContainer.session.billingDisabled
                    val activity = owner.d as MainActivity
                    if (billingDisabled) {
                        // Same billing split as codes 0 to 2, with the one-dollar key and product
                        // id.
                        MainActivity.bumpCounterAndRefresh(activity, "PREF_DONATE_1_DOLLAR_COUNT")
                    } else {
                        activity.billingManager?.launchPurchaseFlow(activity, "donate_1_dollar")
                    }
                }
            }
        }
    }

}

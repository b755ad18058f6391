/*
 * Routes clicks from the profile menu by an action number fixed at construction. When onClick gets
 * a real view it only animates it, handing ImageUtils.animateThen a ProfileClickTask whose code is
 * a remapping of the action; when the view is null it performs the action directly through the
 * activity held by the presenter's listener. Four of the branches are donations, which go through
 * onDonation and differ only in their preference key and billing key. A null view does nothing
 * while the presenter has no listener.
 */
package app.profile.ui

import android.content.Context
import android.view.View
import app.ads.AdEvent
import app.data.AppContainer
import app.dialogs.ImageUtils
import albetra.core.activity.MainActivity
import albetra.core.types.Screen
import app.holder.TwoValueHolder

/**
 * Action values 0 to 7 each have their own branch, and every other value falls to the else branch,
 * which donates with the 10 dollar keys.
 */
class MainMenuClickListener(
    val action: Int,
    val context: Context,
    val presenter: ProfileView
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            // The task code differs from the action number: action 0 uses 0, 1 uses 4, 2 uses 6, 3
            // uses 3, 4 uses 5, 5 uses 7, 6 uses 8, 7 uses 2 and any other value uses 1.
            0 -> {
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        onDonation(listener, "PREF_DONATE_20_DOLLARS_COUNT", "donate_20_dollars")
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(0, context, presenter))
                }
            }
            1 -> {
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        val activity = listener.d as MainActivity
                        // The profile screen is removed by its tag before the screen it was opened
                        // from is shown.
                        activity.removeScreen("SCREEN_PROFILE")
                        // profileFrom is read before it is reset to 0, so these two lines
                        // must stay in this order.
                        activity.showScreen(activity.profileFrom)
                        activity.profileFrom = Screen.MAIN
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(4, context, presenter))
                }
            }
            2 -> {
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        (listener.d as MainActivity).toggleScreenRecording()
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(6, context, presenter))
                }
            }
            3 -> {
                if (view == null) {
                    val listener = presenter.listener
                    // Here openPremium is called on the holder itself rather than on the activity.
                    if (listener != null) {
                        listener.openPremium()
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(3, context, presenter))
                }
            }
            // Actions 4 and 5 take the same direct path, an AD_VIEW_COUNTER event, but animate
            // with different task codes.
            4 -> {
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        (listener.d as MainActivity).adController.handleEvent(AdEvent.AD_VIEW_COUNTER)
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(5, context, presenter))
                }
            }
            5 -> {
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        (listener.d as MainActivity).adController.handleEvent(AdEvent.AD_VIEW_COUNTER)
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(7, context, presenter))
                }
            }
            6 -> {
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        onDonation(listener, "PREF_DONATE_1_DOLLAR_COUNT", "donate_1_dollar")
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(8, context, presenter))
                }
            }
            7 -> {
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        onDonation(listener, "PREF_DONATE_5_DOLLARS_COUNT", "donate_5_dollars")
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(2, context, presenter))
                }
            }
            else -> {
                if (view == null) {
                    val listener = presenter.listener
                    if (listener != null) {
                        onDonation(listener, "PREF_DONATE_10_DOLLARS_COUNT", "donate_10_dollars")
                    }
                } else {
                    ImageUtils.animateThen(view, ProfileClickTask(1, context, presenter))
                }
            }
        }
    }

    /**
     * A premium session passes prefKey to MainActivity.bumpCounterAndRefresh; any other session
     * starts a purchase for billingKey. If billingManager is null, the safe call skips the
     * purchase and the click has no effect.
     */
    private fun onDonation(
        listener: TwoValueHolder,
        prefKey: String,
        billingKey: String
    ) {
        // Premium status is read at the moment of the click, not when the listener was built.
        val newValue = AppContainer.session.premium
        val activity = listener.d as MainActivity
        if (newValue) {
            MainActivity.bumpCounterAndRefresh(activity, prefKey)
        } else {
            activity.billingManager?.launchPurchaseFlow(activity, billingKey)
        }
    }
}

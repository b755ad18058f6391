/*
 * Handles premium-screen clicks by action code. Code 0 leaves the premium screen, codes 1 to 3
 * store WEEK, YEAR or ONE_TIME as the selected period in the ViewModel, and any other code starts
 * a purchase of the selected period. The purchase is skipped when the session is already premium
 * or the owner's listener is null.
 */
package app.profile.ui

import android.view.View
import app.data.AppContainer

class SubscriptionClickListener(val owner: PremiumScreenView, val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // This is the purchase default when nothing is selected yet; action 2 also stores it.
        var period = BillingPeriod.YEAR
        when (action) {
            0 -> {
                val listener = owner.listener
                if (listener != null) {
                    listener.activity.leavePremium()
                }
            }
            1 -> owner.viewModel.selectedPeriod.value = BillingPeriod.WEEK
            2 -> owner.viewModel.selectedPeriod.value = period
            3 -> owner.viewModel.selectedPeriod.value = BillingPeriod.ONE_TIME
            else -> {
                val listener = owner.listener
                if (listener != null) {
                    val selected = owner.viewModel.selectedPeriod.value
                    if (selected != null) {
                        period = selected
                    }
                    val activity = listener.activity
                    val container = AppContainer.session
                    if (!container.premium) {
                        // These product ids match the price keys read by PriceUpdateAction. For
                        // example, with no selection the period stays YEAR and
                        // sub_unlimited_yearly is bought.
                        val productId = when (period) {
                            BillingPeriod.WEEK -> "sub_unlimited_weekly"
                            BillingPeriod.YEAR -> "sub_unlimited_yearly"
                            BillingPeriod.ONE_TIME -> "unlimited_one_time"
                        }
                        // In test mode the purchase is granted locally instead of going through billing
                        if (container.billingDisabled) {
                            container.unlock(productId)
                            activity.unlockPremium()
                        } else {
                            // When billingManager is null, nothing happens.
                            activity.billingManager?.launchPurchaseFlow(activity, productId)
                        }
                    }
                }
            }
        }
    }
}

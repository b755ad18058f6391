/*
 * Both answers concern one purchase. A consume answer first drops the purchase from
 * pendingPurchases, whatever the result; on OK it then bumps one stored counter per product in the
 * purchase through the host activity. An acknowledge answer on OK adds the purchase to purchases
 * once, and recomputes entitlements only after both purchase queries have loaded.
 */
package app.billing

import albetra.core.activity.MainActivity
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase

/**
 * The store's answer to consuming a donation (its counter goes up) or to acknowledging a
 * purchase (it is granted).
 */
class PurchaseResultCallback(private val manager: BillingManager, private val purchase: Purchase) :
    ConsumeResponseListener, AcknowledgePurchaseResponseListener {

    override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
        // Removed before the result check, so a failed consume does not stay pending.
        manager.pendingPurchases.remove(purchase)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        val activity = manager.host?.activity ?: return
        for (product in purchase.products) {
            // donate_5_dollars is counted under PREF_DONATE_5_DOLLARS_COUNT.
            MainActivity.bumpCounterAndRefresh(activity, "PREF_" + product.uppercase() + "_COUNT")
        }
    }

    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        if (purchase !in manager.purchases) {
            manager.purchases.add(purchase)
        }
        // PurchasesQueryCallback sets both flags; until both queries have loaded, nothing is
        // recomputed here.
        if (manager.inAppLoaded && manager.subsLoaded) manager.updateEntitlements()
    }
}

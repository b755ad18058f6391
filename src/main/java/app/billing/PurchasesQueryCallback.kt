package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

/**
 * The owned purchases of one type: kind 0 the in-app products, 1 the subscriptions.
 */
class PurchasesQueryCallback(private val manager: BillingManager, private val kind: Int) : PurchasesResponseListener {

    override fun onQueryPurchasesResponse(result: BillingResult, purchases: MutableList<Purchase?>) {
        // A failed query says nothing about what is owned, so it neither grants nor revokes.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        if (kind == 0) manager.inAppLoaded = true else manager.subsLoaded = true
        manager.handlePurchases(purchases)
    }
}

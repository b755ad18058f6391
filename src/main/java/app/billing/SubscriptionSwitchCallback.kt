/*
 * Runs after a purchases query. It picks the first owned purchase that holds any of the old
 * product ids. If productDetails has subscription offers, it launches a billing flow that buys
 * productDetails with its first offer token and replaces the old purchase, identified by its
 * token, with time proration. A failed query, no matching purchase or no offers ends the call
 * silently.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

/**
 * Replaces an owned subscription (one of oldProductIds) with productDetails' first offer.
 */
class SubscriptionSwitchCallback(
    private val manager: BillingManager,
    private val oldProductIds: Array<out String>,
    private val productDetails: ProductDetails,
    private val activity: Activity
) : PurchasesResponseListener {

    override fun onQueryPurchasesResponse(result: BillingResult, purchases: MutableList<Purchase>) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        // Only the first matching purchase is replaced, even when several of the old ids are
        // owned.
        val owned = purchases.firstOrNull { p -> oldProductIds.any { it in p.products } } ?: return
        val offers = productDetails.subscriptionOfferDetails ?: return
        val product = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offers[0].offerToken)
            .build()
        val update = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .setOldPurchaseToken(owned.purchaseToken)
            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
            .build()
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(product))
            .setSubscriptionUpdateParams(update)
            .build()
        // Nothing is launched while the manager has no billing client.
        manager.billingClient?.launchBillingFlow(activity, params)
    }
}

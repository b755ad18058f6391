/*
 * Connects to Google Play Billing, caches product details and verified purchases, and turns them
 * into unlocked features and displayed prices. Construction starts the connection. A successful
 * setup requests product details in three batches and queries owned in-app and subscription
 * purchases. A failed or lost connection is retried after a doubling delay. Purchases delivered to
 * onPurchasesUpdated go through handlePurchases, which verifies, consumes or acknowledges them and
 * keeps the rest in purchases. updateEntitlements maps that list onto premium, frames, sticker
 * packs and filters through host's activity and the AppContainer session, but only once
 * inAppLoaded and subsLoaded are both true.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import app.data.AppContainer
import products.DefaultPrices
import unlocks.UnlockState
import app.tasks.MainActivityTask
import app.tasks.RecorderHolder
import albetra.image_editor.widget.ImageEditorSettings
import albetra.image_editor.widget.filter_picker.FilterPicker
import albetra.image_editor.widget.frames_picker.FramesPicker
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import app.holder.FourValueHolder
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * The instance is its own purchase listener, connection-state listener and product-details
 * listener, so every billing callback lands back in this class.
 */
class BillingManager(context: Context?) : PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    
    companion object {
        /**
         * One handler on the main looper is shared by all instances, so connection retries are
         * always posted to the main thread.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }
    
    var billingClient: BillingClient? = null
    var host: RecorderHolder? = null
    /**
     * Holds verified, non-pending, non-consumable purchases that handlePurchases found already
     * acknowledged; updateEntitlements reads only this list.
     */
    val purchases = ArrayList<Purchase>()
    /**
     * Filled without duplicates by onProductDetailsResponse; launchPurchaseFlow finds a product
     * here by productId, so it fails until details have arrived.
     */
    val productDetailsList = ArrayList<ProductDetails?>()
    var connected = false
    var inAppLoaded = false
    var subsLoaded = false
    /**
     * Delay before the next reconnect attempt; retryConnection doubles it and
     * onBillingSetupFinished resets it to one second.
     */
    var retryDelayMs = 1000L
    /**
     * Purchases whose consume call has already been started, so a repeated delivery of the same
     * purchase is not consumed twice.
     */
    val pendingPurchases = HashSet<Purchase>()
    /**
     * Starts from DefaultPrices; store prices overwrite only the SKUs that
     * onProductDetailsResponse knows how to price.
     */
    val productPrices = HashMap<String, String>()

    init {
        // Defaults are copied before anything can fail, so prices exist even if the store never
        // answers.
        productPrices.putAll(DefaultPrices.prices)
        val clientConfig = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        // The null check runs before the client is built, so a null context never starts a
        // connection.
        if (context == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases(clientConfig).build().apply {
            // startConnection reports back through onBillingSetupFinished or
            // onBillingServiceDisconnected on this instance.
            startConnection(this@BillingManager)
        }
    }

    fun updateEntitlements() {
        val status = AppContainer.session
        // wasPremium is true whenever session.billingDisabled is false, and it alone decides
        // whether missing products are actively revoked below.
        val wasPremium = !status.billingDisabled
        // Update Unlimited Premium
        val hasPremium = purchases.any { p: Purchase ->
            val prods = p.products
            // Premium counts as owned if any purchase lists any of the three unlimited products,
            // whether subscription or one-time.
            prods.contains("sub_unlimited_weekly") || prods.contains("sub_unlimited_yearly") || prods.contains("unlimited_one_time")
        }
        host?.let { h ->
            if (hasPremium) {
                // Every grant or revoke goes through host; with no host set, only the
                // owned-product rebuild at the end runs.
                h.activity.unlockPremium()
            } else if (wasPremium) {
                // Revoke premium and clear the owned products
                status.ownedProducts.clear()
                status.savePurchases()
                status.premium = false
                status.store.putBoolean("PREF_PREMIUM_ACTIVE", false)
                // The revoke step clears and saves owned products before premium is switched off,
                // and then hands the UI update to the activity's UI thread.
                h.activity.runOnUiThread(MainActivityTask(h.activity, 4))
            }
        }

        // Update Avatar Frames
        val hasFrames = PurchaseVerifier.hasProduct("avatar_frames", purchases)
        host?.let { h ->
            if (hasFrames) {
                // The picker is reached through fixed casts on the activity binding, so a
                // different layout structure throws ClassCastException here.
                val framesPicker = ((h.activity.binding!!.third as FourValueHolder).e as ImageEditorSettings).binding.fourth as FramesPicker
                val premiumStatus = UnlockState.get(framesPicker.context)
                premiumStatus.framesUnlocked = true
                (premiumStatus.prefs as SharedPreferences).edit().putBoolean("PREF_FRAMES_UNLOCKED", true).apply()
                framesPicker.adapter.unlocked = true
                // Refreshes every item with the payload so each row redraws its locked or unlocked
                // state without a full rebind.
                framesPicker.adapter.notifyItemRangeChanged(0, framesPicker.adapter.itemCount, "UPDATE_BOUGHT")
                h.activity.syncStoreSettings()
            } else if (wasPremium) {
                val framesPicker = ((h.activity.binding!!.third as FourValueHolder).e as ImageEditorSettings).binding.fourth as FramesPicker
                val premiumStatus = UnlockState.get(framesPicker.context)
                premiumStatus.framesUnlocked = false
                (premiumStatus.prefs as SharedPreferences).edit().putBoolean("PREF_FRAMES_UNLOCKED", false).apply()
                framesPicker.adapter.unlocked = false
                framesPicker.adapter.notifyItemRangeChanged(0, framesPicker.adapter.itemCount, "UPDATE_BOUGHT")
                // Only the revoke path resets the selection to option 0, so the user is not left
                // on a frame they no longer own.
                status.selectOption(0)
                h.activity.syncStoreSettings()
            }
        }

        // Update Sticker Packs
        val hasPack1 = PurchaseVerifier.hasProduct("editor_sticker_pack_1", purchases)
        val hasPack2 = PurchaseVerifier.hasProduct("editor_sticker_pack_2", purchases)
        val hasPack3 = PurchaseVerifier.hasProduct("editor_sticker_pack_3", purchases)
        val hasPack4 = PurchaseVerifier.hasProduct("editor_sticker_pack_4", purchases)
        val hasPack5 = PurchaseVerifier.hasProduct("editor_sticker_pack_5", purchases)
        host?.let { h ->
            if (hasPack1) h.unlockStickerPack("editor_sticker_pack_1") else if (wasPremium) h.lockStickerPack("editor_sticker_pack_1")
            if (hasPack2) h.unlockStickerPack("editor_sticker_pack_2") else if (wasPremium) h.lockStickerPack("editor_sticker_pack_2")
            if (hasPack3) h.unlockStickerPack("editor_sticker_pack_3") else if (wasPremium) h.lockStickerPack("editor_sticker_pack_3")
            if (hasPack4) h.unlockStickerPack("editor_sticker_pack_4") else if (wasPremium) h.lockStickerPack("editor_sticker_pack_4")
            if (hasPack5) h.unlockStickerPack("editor_sticker_pack_5") else if (wasPremium) h.lockStickerPack("editor_sticker_pack_5")
        }

        // Update Filters
        val hasFiltersPack = PurchaseVerifier.hasProduct("editor_filters", purchases)
        host?.let { h ->
            if (hasFiltersPack) {
                // The filter picker is the second child of the editor settings binding, while the
                // frames picker above is the fourth.
                val filterPicker = ((h.activity.binding!!.third as FourValueHolder).e as ImageEditorSettings).binding.second as FilterPicker
                val premiumStatus = UnlockState.get(filterPicker.context)
                premiumStatus.filtersUnlocked = true
                (premiumStatus.prefs as SharedPreferences).edit().putBoolean("PREF_FILTERS_PACK_UNLOCKED", true).apply()
                filterPicker.adapter.unlocked = true
                filterPicker.adapter.notifyItemRangeChanged(0, filterPicker.adapter.itemCount, "UPDATE_BOUGHT")
                h.activity.syncStoreSettings()
            } else if (wasPremium) {
                val filterPicker = ((h.activity.binding!!.third as FourValueHolder).e as ImageEditorSettings).binding.second as FilterPicker
                val premiumStatus = UnlockState.get(filterPicker.context)
                premiumStatus.filtersUnlocked = false
                (premiumStatus.prefs as SharedPreferences).edit().putBoolean("PREF_FILTERS_PACK_UNLOCKED", false).apply()
                filterPicker.adapter.unlocked = false
                filterPicker.adapter.notifyItemRangeChanged(0, filterPicker.adapter.itemCount, "UPDATE_BOUGHT")
                h.activity.syncStoreSettings()
            }
        }
        
        if (wasPremium) {
            // Collects distinct product ids from non-pending purchases; for example, purchases
            // listing [x, y] and [y] give [x, y].
            val activeProducts = ArrayList<String>()
            for (p: Purchase in purchases) {
                if (p.purchaseState != Purchase.PurchaseState.PENDING) {
                    for (item: String in p.products) {
                        if (item !in activeProducts) {
                            activeProducts.add(item)
                        }
                    }
                }
            }
            
            val cleared = status
            // The saved owned list is cleared and saved first, so it ends up reflecting only what
            // the current purchases list contains.
            cleared.ownedProducts.clear()
            cleared.savePurchases()
            val s = status
            for (it: String in activeProducts) {
                if (s.ownedProducts.contains(it)) return
                s.ownedProducts.add(it)
            }
            s.savePurchases()
        }
    }

    fun launchPurchaseFlow(
        activity: Activity,
        sku: String,
        vararg offerIds: String
    ) {
        // Silently returns while the client is missing or not connected; no error reaches the
        // caller.
        val client = billingClient ?: return
        if (!client.isReady) return
        
        var productDetails: ProductDetails? = null
        for (details in productDetailsList) {
            if (details != null && details.productId == sku) {
                productDetails = details
                break
            }
        }
        
        // Details come only from onProductDetailsResponse, so launching before those queries
        // return only logs an error.
        productDetails ?: run {
            Log.e("BillingManager", "ProductDetails not found for: $sku")
            return
        }
        
        // Passing any offer id takes the subscription-switch path: the current subscriptions are
        // queried, and SubscriptionSwitchCallback takes over asynchronously.
        if (offerIds.isNotEmpty()) {
            // Look up the owned subscriptions before switching to the new one
            val subsParams = QueryPurchasesParams.newBuilder()
            subsParams.setProductType("subs")
            client.queryPurchasesAsync(subsParams.build(), SubscriptionSwitchCallback(this, offerIds, productDetails, activity))
            return
        }
        
        val flowParams: BillingFlowParams
        if (productDetails.productType == "subs") {
            val offers = productDetails.subscriptionOfferDetails ?: return
            // Always uses the first offer listed for the subscription; the offerIds argument plays
            // no part on this path.
            val offerToken = offers[0].offerToken
            val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            productDetailsParamsBuilder.setProductDetails(productDetails)
            if (TextUtils.isEmpty(offerToken)) {
                throw IllegalArgumentException("offerToken can not be empty")
            }
            productDetailsParamsBuilder.setOfferToken(offerToken)
            val params = arrayListOf(productDetailsParamsBuilder.build())
            val paramsBuilder = BillingFlowParams.newBuilder()
            paramsBuilder.setProductDetailsParamsList(ArrayList(params))
            flowParams = paramsBuilder.build()
        } else {
            // A one-time product without offer details cannot be bought, so the flow is skipped
            // without logging.
            if (productDetails.oneTimePurchaseOfferDetails == null) return
            val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            productDetailsParamsBuilder.setProductDetails(productDetails)
            val params = arrayListOf(productDetailsParamsBuilder.build())
            val paramsBuilder = BillingFlowParams.newBuilder()
            paramsBuilder.setProductDetailsParamsList(ArrayList(params))
            flowParams = paramsBuilder.build()
        }
        val result = client.launchBillingFlow(activity, flowParams)
        // Zero is the library's OK code; any other result, including a user cancel, is only
        // logged.
        if (result.responseCode != 0) {
            Log.e("BillingManager", "Billing failed: + ${result.debugMessage}")
        }
    }

    fun handlePurchases(purchaseList: MutableList<Purchase?>?) {
        // A null or empty list still refreshes entitlements once both purchase types have loaded,
        // which is how a user with no purchases gets revoked.
        if (purchaseList == null) {
            if (inAppLoaded && subsLoaded) updateEntitlements()
            return
        }
        if (purchaseList.isEmpty()) {
            if (inAppLoaded && subsLoaded) updateEntitlements()
            return
        }
        
        for (p in purchaseList) {
            // Pending purchases are skipped entirely; they are only handled when delivered again
            // in another state.
            if (p!!.purchaseState == Purchase.PurchaseState.PENDING) continue

            // 1. Verification check
            val signedData = p.originalJson
            val isValid: Boolean
            val signature: String? = p.signature
            // Verification needs both the signed JSON and the signature to be non-empty; otherwise
            // the purchase counts as invalid and is skipped.
            if (!TextUtils.isEmpty(signedData)
                && !TextUtils.isEmpty("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgvW6BaglNISmjGy29Q48qWjX/SKQ0Ncn5W/btqq1/HZAxMQxn0hIX4y/ZTMKZ6u279IurX13V6OMo8I6YTy2fExXDMqxctfkJUQYV15PbfEXqbXfID383/Do0k6yLPkBucWSRBZKTJyEXHuW2qqG9tCidzOU/alD3E1XuoGgYWup5/+4yTMBtAOzbjqxxppfQSNeaCpKU8nVp5Udax4YspYKVujrPwyi2l/eu2Ze7uS8E4rhReCCiHNJGGnvD1hOg1wMG6n3okpkGOc4D6RVIl+rW4yfHhj9YE/+GmGBkJ4H2NQtbzlYLFAMZlJEj+CN7/kiG3FVjfR/6m+lOOb+JQIDAQAB")
                && !TextUtils.isEmpty(signature)
            ) {
                isValid = try {
                    PurchaseVerifier.verify(PurchaseVerifier.generatePublicKey(), signedData, signature)
                } catch (e: IOException) {
                    // A key that cannot be built counts as a failed verification rather than an
                    // error thrown to the caller.
                    Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: ${e.message}")
                    false
                }
            } else {
                Log.w("IABUtil/Security", "Purchase verification failed: missing data.")
                isValid = false
            }
            if (!isValid) continue

            // 2. Identify consumables vs non-consumables; a non-consumable listed after a consumable cancels it
            var isConsumable = false
            // Example: products [consumable] gives true, [other, consumable] gives true because a
            // non-consumable before the first consumable does not stop the loop, and [consumable,
            // other] gives false.
            var foundConsumable = false
            val products = p.products.iterator()
            while (true) {
                if (!products.hasNext()) {
                    isConsumable = foundConsumable
                    break
                }
                val sku: String? = products.next()
                if (sku in PurchaseVerifier.CONSUMABLE_PRODUCTS) {
                    foundConsumable = true
                    continue
                }
                if (foundConsumable) break
            }

            if (isConsumable) {
                // Consume
                if (p in pendingPurchases) continue
                // The purchase is marked before the async call, so a second delivery arriving
                // before the callback finishes is skipped.
                pendingPurchases.add(p)
                val client = billingClient!!
                val token = p.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
                val callback = PurchaseResultCallback(this, p)
                // Consumed purchases never enter purchases here, so consumables never grant
                // entitlements through updateEntitlements.
                client.consumeAsync(consumeParams, callback)
                continue
            }

            // Acknowledge
            if (!p.isAcknowledged) {
                val client = billingClient!!
                val token = p.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
                val callback = PurchaseResultCallback(this, p)
                client.acknowledgePurchase(acknowledgeParams, callback)
                // The purchase is not added to purchases on this call; it is acknowledged
                // asynchronously through PurchaseResultCallback.
                continue
            }

            // Only purchases that are verified, not consumable and already acknowledged reach this
            // list. A newly acknowledged purchase is added by PurchaseResultCallback.
            if (p !in purchases) {
                // Duplicate deliveries are ignored, so the list holds each purchase once.
                purchases.add(p)
            }
            // Entitlements are recomputed after each kept purchase, not once per list.
            if (inAppLoaded && subsLoaded) updateEntitlements()
        }
    }

    fun queryAllProducts() {
        // Both flags are cleared before querying, so handlePurchases does not update entitlements
        // until both are set true again.
        inAppLoaded = false
        subsLoaded = false
        
        val inAppParams = QueryPurchasesParams.newBuilder()
        inAppParams.setProductType("inapp")
        // The second argument tells the shared callback which type answered: 0 for in-app, 1 for
        // subscriptions.
        billingClient!!.queryPurchasesAsync(inAppParams.build(), PurchasesQueryCallback(this, 0))
        
        val subsParams = QueryPurchasesParams.newBuilder()
        subsParams.setProductType("subs")
        billingClient!!.queryPurchasesAsync(subsParams.build(), PurchasesQueryCallback(this, 1))
    }

    fun retryConnection() {
        mainHandler.postDelayed({ billingClient?.startConnection(this) }, retryDelayMs)
        // The delay used is the current value and then doubles: 1s, 2s, 4s up to 512s, after which
        // 1024s is capped to 900000 ms, i.e. 15 minutes.
        retryDelayMs = minOf(retryDelayMs * 2, 900000L)
    }

    override fun onBillingServiceDisconnected() {
        connected = false
        // Every disconnect schedules a reconnect; connected stays false until setup succeeds
        // again.
        retryConnection()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            // A successful setup resets the backoff, so the next disconnect retries after one
            // second again.
            retryDelayMs = 1000L
            connected = true
            
            // Query product details
            val consumables = PurchaseVerifier.CONSUMABLE_PRODUCTS
            // The three detail queries share this instance as callback, and their answers may
            // arrive in any order; onProductDetailsResponse merges each one.
            if (consumables.isNotEmpty()) {
                val products = consumables.mapTo(ArrayList()) { sku: String ->
                    QueryProductDetailsParams.Product.newBuilder().apply {
                        setProductId(sku)
                        setProductType("inapp")
                    }.build()
                }
                val productDetailsParams = QueryProductDetailsParams.newBuilder()
                productDetailsParams.setProductList(products)
                val params = productDetailsParams.build()
                billingClient!!.queryProductDetailsAsync(params, this)
            }
            
            val nonConsumables = PurchaseVerifier.IN_APP_PRODUCTS
            if (nonConsumables.isNotEmpty()) {
                val products = nonConsumables.mapTo(ArrayList()) { sku: String ->
                    QueryProductDetailsParams.Product.newBuilder().apply {
                        setProductId(sku)
                        setProductType("inapp")
                    }.build()
                }
                val productDetailsParams = QueryProductDetailsParams.newBuilder()
                productDetailsParams.setProductList(products)
                val params = productDetailsParams.build()
                billingClient!!.queryProductDetailsAsync(params, this)
            }
            
            val subs = PurchaseVerifier.SUBSCRIPTION_PRODUCTS
            if (subs.isNotEmpty()) {
                val products = subs.mapTo(ArrayList()) { sku: String ->
                    QueryProductDetailsParams.Product.newBuilder().apply {
                        setProductId(sku)
                        setProductType("subs")
                    }.build()
                }
                val productDetailsParams = QueryProductDetailsParams.newBuilder()
                productDetailsParams.setProductList(products)
                val params = productDetailsParams.build()
                billingClient!!.queryProductDetailsAsync(params, this)
            }
            
            // Query existing purchases
            queryAllProducts()
        } else {
            retryConnection()
        }
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails?>
    ) {
        when (billingResult.responseCode) {
            0 -> {
                Log.i("BillingManager", "onProductDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
                // The list parameter is non-null by type; the double-bang here does not change
                // that.
                val detailsList = productDetailsList!!
                if (detailsList.isEmpty()) {
                    Log.e("BillingManager", "onProductDetailsResponse: Found null or empty ProductDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.")
                    return
                }

                val knownDetails = this.productDetailsList
                for (details: ProductDetails? in detailsList) {
                    // Results from the three batches are appended without duplicates, so repeated
                    // setups do not grow the list.
                    if (details !in knownDetails) {
                        knownDetails.add(details)
                    }
                }
                
                // Prices are recomputed over every known item, not just this batch, so each
                // response posts a complete map.
                val productDetailsListCopy = ArrayList(knownDetails)
                val prices = this.productPrices
                for (item: ProductDetails? in productDetailsListCopy) {
                    item ?: continue
                    val sku = item.productId
                    val s = when (sku) {
                        "sub_unlimited_weekly", "sub_unlimited_yearly" -> {
                            // First pricing phase that is not free
                            var price: String? = null
                            val offers = item.subscriptionOfferDetails
                            if (offers != null) {
                                // Only the first offer is read. A free trial phase at 0 micros is
                                // skipped; for example, phases [0, 4990000] price the subscription
                                // from the second phase.
                                for (pricingPhase in offers[0].pricingPhases.pricingPhaseList) {
                                    if (pricingPhase.priceAmountMicros > 0L) {
                                        price = PurchaseVerifier.formatPrice(pricingPhase.formattedPrice, pricingPhase.priceAmountMicros)
                                        break
                                    }
                                }
                            }
                            price
                        }
                        "unlimited_one_time", "avatar_frames", "editor_sticker_pack_1", "editor_filters", "donate_1_dollar", "donate_5_dollars", "donate_10_dollars", "donate_20_dollars" -> {
                            val detail = item.oneTimePurchaseOfferDetails
                            if (detail != null) {
                                PurchaseVerifier.formatPrice(detail.formattedPrice, detail.priceAmountMicros)
                            } else null
                        }
                        else -> null
                    } ?: continue
                    prices[sku] = s
                }
                host?.let { h ->
                    h.activity.viewModel!!.priceState.postValue(prices)
                }
            }
            // 1 is the library's user-cancel code and is only logged as info; the listed codes are
            // known errors, and anything else is logged as unexpected.
            1 -> {
                Log.i("BillingManager", "onProductDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
            4, 6, 3, -1, 5, 2 -> {
                Log.e("BillingManager", "onProductDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
            else -> {
                Log.wtf("BillingManager", "onProductDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase?>?
    ) {
        // Only an OK result with a list is processed; cancellations and errors are dropped here
        // without touching entitlements.
        if (billingResult.responseCode == 0 && purchases != null) {
            handlePurchases(purchases)
        }
    }
}

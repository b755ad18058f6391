/*
 * Robolectric tests of MainActivity's billingManager: default prices replaced by store details,
 * purchases rejected by their signature, acknowledgements granting premium and unlocks, donation
 * counters, and premium revocation after the purchase queries. Store answers are fed by calling
 * the manager's listener methods and callbacks directly with a built BillingResult, then the main
 * looper is drained. Granted state is read from AppContainer.session and from the "MainPrefs"
 * preferences that UnlockState also uses.
 */
package billing

import albetra.core.activity.MainActivity
import android.content.Context
import android.os.Looper
import app.billing.PurchaseResultCallback
import app.billing.PurchasesQueryCallback
import app.data.AppContainer
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import products.DefaultPrices
import unlocks.UnlockState

@RunWith(RobolectricTestRunner::class)
class BillingJobsTest {
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    /**
     * A getter, so each read fetches the preferences of the current test's application instead of
     * keeping one captured at construction.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("MainPrefs", Context.MODE_PRIVATE)

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A purchase as the store reports it; its signature is not the store's. */
    private fun purchase(product: String) = Purchase(
        """{"productId":"$product","purchaseToken":"token-$product","purchaseState":0,"acknowledged":true}""",
        "bm90IHNpZ25lZA=="
    )

    @Test
    fun resumeStartsTheClientWithDefaultPricesAndStoreDetailsReplaceThem() {
        val activity = start()
        val manager = activity.billingManager!!
        assertNotNull(manager.billingClient)
        // No Play Store here: the client never connects, so nothing is queried or granted.
        assertFalse(manager.connected)
        // Before any details arrive, the shown prices equal DefaultPrices.prices entry for entry.
        assertEquals(DefaultPrices.prices, activity.viewModel!!.priceState.value)

        // The String constructor of ProductDetails is not public, so reflection builds the details
        // from store-style JSON.
        val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        constructor.isAccessible = true
        val details = constructor.newInstance(
            """{"productId":"unlimited_one_time","type":"inapp","title":"t","name":"n","description":"d",
               "oneTimePurchaseOfferDetails":{"priceAmountMicros":2490000,"priceCurrencyCode":"EUR","formattedPrice":"2,49 €"}}"""
        )
        manager.onProductDetailsResponse(ok, mutableListOf(details))
        idle()
        val shown = activity.viewModel!!.priceState.value!!
        assertEquals("2,49 €", shown["unlimited_one_time"])
        // A product missing from the response keeps its default label, so the details merge into
        // the map rather than replace it.
        assertEquals(DefaultPrices.prices["avatar_frames"], shown["avatar_frames"])
    }

    @Test
    fun aReportedPurchaseWithoutTheStoreSignatureLeavesTheAppUnpaid() {
        val activity = start()
        activity.billingManager!!.onPurchasesUpdated(ok, mutableListOf(purchase("unlimited_one_time"), purchase("avatar_frames")))
        idle()
        assertFalse(AppContainer.session.premium)
        assertFalse(prefs.getBoolean("PREF_PREMIUM_ACTIVE", false))
        assertFalse(UnlockState.get(activity).framesUnlocked)
        // Rejected purchases are not kept in the manager's list either.
        assertTrue(activity.billingManager!!.purchases.isEmpty())
    }

    @Test
    fun acknowledgedPurchasesGrantPremiumAndTheUnlocksTheyName() {
        val activity = start()
        val manager = activity.billingManager!!
        manager.inAppLoaded = true
        manager.subsLoaded = true
        for (product in listOf("unlimited_one_time", "editor_filters", "editor_sticker_pack_2")) {
            // Each acknowledgement goes straight to its callback with an OK result, in this order.
            PurchaseResultCallback(manager, purchase(product)).onAcknowledgePurchaseResponse(ok)
        }
        idle()
        assertTrue(AppContainer.session.premium)
        assertTrue(prefs.getBoolean("PREF_PREMIUM_ACTIVE", false))
        val unlocks = UnlockState.get(activity)
        assertTrue(unlocks.filtersUnlocked)
        assertFalse(unlocks.framesUnlocked)
        // editor_filters sets its own flag and frames stay locked; only the sticker pack id goes
        // into purchasedIds.
        assertEquals(listOf("editor_sticker_pack_2"), unlocks.purchasedIds)
        // ownedProducts keeps the acknowledgement order.
        assertEquals(listOf("unlimited_one_time", "editor_filters", "editor_sticker_pack_2"), AppContainer.session.ownedProducts)
    }

    @Test
    fun aConsumedDonationBumpsItsCounterAndAFailedOneDoesNot() {
        val activity = start()
        val manager = activity.billingManager!!
        val failed = BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).build()
        // Only the OK consume counts; the expected key is PREF_, the product id in upper case,
        // then _COUNT, so donate_5_dollars reads PREF_DONATE_5_DOLLARS_COUNT.
        PurchaseResultCallback(manager, purchase("donate_5_dollars")).onConsumeResponse(ok, "token")
        PurchaseResultCallback(manager, purchase("donate_1_dollar")).onConsumeResponse(failed, "token")
        assertEquals(1, prefs.getInt("PREF_DONATE_5_DOLLARS_COUNT", 0))
        assertEquals(0, prefs.getInt("PREF_DONATE_1_DOLLAR_COUNT", 0))
    }

    @Test
    fun premiumNoLongerOwnedIsRevokedOnceBothQueriesAnswerUnlessPurchasesAreKept() {
        val activity = start()
        val manager = activity.billingManager!!
        activity.unlockPremium()
        // Only query 0 has answered, with no purchases, so premium must still hold.
        PurchasesQueryCallback(manager, 0).onQueryPurchasesResponse(ok, mutableListOf())
        assertTrue(AppContainer.session.premium)
        // Once query 1 also answers empty, premium is revoked both in memory and in preferences.
        PurchasesQueryCallback(manager, 1).onQueryPurchasesResponse(ok, mutableListOf())
        idle()
        assertFalse(AppContainer.session.premium)
        // Default true, so this passes only if false was actually written.
        assertFalse(prefs.getBoolean("PREF_PREMIUM_ACTIVE", true))

        activity.unlockPremium()
        // With billingDisabled set, an empty answer no longer revokes premium.
        AppContainer.session.billingDisabled = true
        PurchasesQueryCallback(manager, 1).onQueryPurchasesResponse(ok, mutableListOf())
        assertTrue(AppContainer.session.premium)
    }
}

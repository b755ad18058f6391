/*
 * Robolectric tests of MainActivity's ad flows: interstitials before the settings and gallery
 * screens, rewarded ads that unlock items, the banner with ads off, and failing loads. Each test
 * starts a fresh activity and drains the main looper so posted callbacks land before the asserts.
 * MobileAds.loadError makes loads fail, and the @After method clears it for the next test.
 */
package ads

import albetra.core.R
import albetra.core.activity.MainActivity
import android.os.Looper
import android.view.View
import app.data.AppContainer
import app.profile.ui.ProfileView
import app.tasks.MainActivityTask
import bindings.TripleBinding
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Clicks the view with that id and drains the main looper, so whatever the click posts has run
     * before the caller asserts.
     */
    private fun tap(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads whether the root of binding.fifth is visible; the tests expect it hidden once a
     * rewarded flow ends, whether or not an ad was shown.
     */
    private fun loadingShown(activity: MainActivity) =
        ((activity.binding!!.fifth as TripleBinding).root as View).visibility == View.VISIBLE

    @After
    fun loadsSucceedAgain() {
        MobileAds.loadError = null
    }

    @Test
    fun galleryAndSettingsShowAnInterstitialOnceThenOpenDirectly() {
        // The gallery shows an interstitial only once it holds an image.
        AppContainer.session.initSlots()
        // Stored before the activity starts, so the gallery already holds an image when its button
        // is tapped.
        AppContainer.session.saveImage(0, "saved_0")
        val activity = start()
        val loader = activity.adController.adLoader
        val banner = activity.adController.banner!!.view
        assertNotNull(banner.parent)
        assertEquals(View.VISIBLE, banner.visibility)
        tap(activity, 2131296439)
        assertNotNull(activity.findScreen("SCREEN_SETTINGS"))
        assertTrue(activity.openSettingsAfterAd)
        tap(activity, 2131296434)
        assertNotNull(activity.findScreen("SCREEN_GALLERY"))
        assertTrue(activity.openGalleryAfterAd)

        // The next interstitial is loaded but no longer shown.
        val next = loader.interstitialAd
        assertNotNull(next)
        activity.showScreen(0)
        tap(activity, 2131296439)
        tap(activity, 2131296434)
        assertNotNull(activity.findScreen("SCREEN_GALLERY"))
        // Still the same object after the second round, so neither tap showed and used up the
        // loaded interstitial.
        assertSame(next, loader.interstitialAd)
    }

    @Test
    fun watchedRewardedAdsUnlockTheListedItemsAndCountInTheProfile() {
        val activity = start()
        // All other items are removed from the unlocks, so the rewarded request has something to
        // unlock.
        val locked = activity.itemAdapter!!.items.filter { it != "color" && it != "delete" && it != "image background" }
        locked.forEach { AppContainer.session.removeItem(it) }
        MainActivityTask(activity, MainActivityTask.REQUEST_UNLOCK_ITEMS).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppContainer.session.unlockedItems.containsAll(locked))
        assertFalse(loadingShown(activity))

        activity.showScreen(4)
        val profile = activity.findScreen("SCREEN_PROFILE") as ProfileView
        profile.findViewById<View>(R.id.privacy_button)!!.performClick()
        // idleFor advances the looper clock by one second, so delayed work runs too before the
        // counter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("1", profile.binding.adViewCounter.text.toString())
    }

    @Test
    fun withAdsOffTheBannerHidesAndTheButtonsStillOpenTheirScreens() {
        // Premium is set before start, so the activity comes up with ads off.
        AppContainer.session.premium = true
        val activity = start()
        assertEquals(View.GONE, activity.adController.banner!!.view.visibility)
        tap(activity, 2131296439)
        assertNotNull(activity.findScreen("SCREEN_SETTINGS"))
    }

    @Test
    fun failedLoadsLeaveTheAppUsable() {
        // Set before start, so the banner, interstitial and rewarded loads checked below fail from
        // the first request.
        MobileAds.loadError = LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "No ad config.")
        val activity = start()
        assertEquals(View.GONE, activity.adController.banner!!.view.visibility)
        tap(activity, 2131296439)
        assertNotNull(activity.findScreen("SCREEN_SETTINGS"))
        // With no interstitial loaded, the settings screen opens at once instead of waiting for an
        // ad.
        assertFalse(activity.openSettingsAfterAd)
        assertFalse(loadingShown(activity))

        val unlocked = AppContainer.session.unlockedItems.toList()
        MainActivityTask(activity, MainActivityTask.REQUEST_UNLOCK_ITEMS).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(unlocked, AppContainer.session.unlockedItems)
        assertFalse(loadingShown(activity))
        assertNull(activity.adController.adLoader.rewardedAd)
    }
}

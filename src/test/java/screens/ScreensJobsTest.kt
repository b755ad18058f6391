/*
 * Opens the settings, profile, premium and store screens through MainActivity.showScreen. It
 * checks that their controls change stored preferences, session state and the screen stack. A
 * screen is opened by number and fetched back by tag through findScreen, which the tests expect to
 * return null once that screen has closed. Clicks made through click() and open() are followed by
 * a second of main-looper time, so animations and posted work finish before the asserts. Stored
 * values are read straight from the SharedPreferences behind session.store.
 */
package screens

import albetra.core.App
import albetra.core.R
import albetra.core.activity.MainActivity
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.AppContainer
import app.profile.ui.PremiumScreenView
import app.profile.ui.ProfileView
import app.profile.ui.SettingsScreen
import app.profile.ui.StoreScreenView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import products.DefaultPrices
import unlocks.UnlockState
import java.time.Duration

/** The settings, profile, premium and store screens, opened as MainActivity opens them. */
@RunWith(RobolectricTestRunner::class)
class ScreensJobsTest {
    /**
     * Getters, so each read follows the current AppContainer.session; the cast expects the store
     * to be backed by SharedPreferences.
     */
    private val session get() = AppContainer.session
    private val prefs get() = session.store.value as SharedPreferences

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Runs the main looper (click animations, posted tasks) for a while. */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Same deadline loop as in MainJobsTest: ten seconds of real time, then a "timed out" failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            idle(20)
            Thread.sleep(5)
        }
    }

    /**
     * Because the cast to T is unchecked, a wrong type argument fails at the caller's first use of
     * the result, not here.
     */
    private fun <T> open(activity: MainActivity, screen: Int, tag: String): T {
        activity.showScreen(screen)
        idle()
        @Suppress("UNCHECKED_CAST")
        return activity.findScreen(tag) as T
    }

    private fun click(root: View, id: Int) {
        root.findViewById<View>(id)!!.performClick()
        idle()
    }

    @Test
    fun settingsSwitchesChangeTheStoredValuesTheAppReads() {
        val activity = start()
        val settings = open<SettingsScreen>(activity, 1, "SCREEN_SETTINGS")
        assertEquals("SCREEN_SETTINGS", settings.tag)
        // A fresh start shows the default span count of 4.
        assertEquals("4", settings.binding.spanCountText.text.toString())

        // Sound defaults to on; one tap on its row stores false and clears the icon's selected
        // state.
        click(settings, R.id.settings_sound_row)
        assertFalse(prefs.getBoolean("PREF_PLAY_SOUNDS", true))
        assertFalse(settings.binding.soundIcon.isSelected)

        // The debug rows are hidden until the title is tapped five times.
        repeat(5) { click(settings, R.id.settings_title) }
        assertEquals(View.VISIBLE, settings.binding.panelOne.visibility)
        // Turning on debug purchases sets both the live session flag and its stored preference.
        click(settings, R.id.settings_debug_purchases_row)
        assertTrue(session.debug)
        assertTrue(prefs.getBoolean("PREF_DEBUG_PURCHASES", false))

        click(settings, R.id.settings_span_count_row)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A span count of 0 is refused: the stored value stays at the default 4 and the same
        // dialog takes the next entry.
        dialog.findViewById<AppCompatEditText>(R.id.span_count_edit_text)!!.setText("0")
        dialog.findViewById<View>(R.id.card_view)!!.performClick()
        assertEquals(4, prefs.getInt("PREF_SPAN_COUNT", 4))
        dialog.findViewById<AppCompatEditText>(R.id.span_count_edit_text)!!.setText("3")
        dialog.findViewById<View>(R.id.card_view)!!.performClick()
        idle()
        // An accepted value of 3 reaches the preference, the settings label and the item grid's
        // GridLayoutManager.
        assertEquals(3, prefs.getInt("PREF_SPAN_COUNT", 4))
        assertEquals("3", settings.binding.spanCountText.text.toString())
        val items = activity.findViewById<RecyclerView>(2131296964)
        assertEquals(3, (items!!.layoutManager as GridLayoutManager).spanCount)

        // Back returns to screen 0 and removes the settings screen, so findScreen finds nothing.
        click(settings, R.id.settings_back_button)
        assertEquals(0, activity.currentScreen)
        assertEquals(null, activity.findScreen("SCREEN_SETTINGS"))
    }

    @Test
    fun profileShowsStoredCountersAndDonatesTheTierItNames() {
        // The counters are stored before start so the profile shows them on opening;
        // billingDisabled sends donations past billing.
        session.putInt(2, "PREF_DONATE_5_DOLLARS_COUNT")
        session.putInt(7, "PREF_AD_VIEW_COUNTER")
        session.billingDisabled = true
        val activity = start()
        val profile = open<ProfileView>(activity, 4, "SCREEN_PROFILE")
        assertEquals("2", profile.binding.fiveDollarCount.text.toString())
        assertEquals("0", profile.binding.twentyDollarCount.text.toString())
        assertEquals("7", profile.binding.adViewCounter.text.toString())
        // With no price reported, the title shows the DefaultPrices entry for the tier.
        assertEquals(DefaultPrices.prices["donate_5_dollars"], profile.binding.fiveDollarCountTitle.text.toString())

        // With billing off (only a test sets it), a donation is counted under the tier tapped.
        click(profile, R.id.five_dollar_button)
        // One tap on the five-dollar button raises its stored count from 2 to 3, and the label
        // follows.
        assertEquals(3, prefs.getInt("PREF_DONATE_5_DOLLARS_COUNT", 0))
        assertEquals("3", profile.binding.fiveDollarCount.text.toString())
        click(profile, R.id.twenty_dollar_button)
        assertEquals(1, prefs.getInt("PREF_DONATE_20_DOLLARS_COUNT", 0))
    }

    @Test
    fun profileFrameChoiceIsKeptAndLockedFramesLeadToTheStore() {
        val activity = start()
        var profile = open<ProfileView>(activity, 4, "SCREEN_PROFILE")
        // With frames locked, this button opens a locked dialog whose button leads to screen 6,
        // the store, and closes the dialog.
        click(profile, R.id.back_button)
        val locked = ShadowDialog.getLatestDialog() as AlertDialog
        locked.findViewById<View>(2131296410)!!.performClick()
        idle()
        assertFalse(locked.isShowing)
        assertEquals(6, activity.currentScreen)

        // Unlocking frames through UnlockState before reopening makes the same button open the
        // frame picker instead.
        UnlockState.get(activity).framesUnlocked = true
        profile = open(activity, 4, "SCREEN_PROFILE")
        click(profile, R.id.back_button)
        val frames = ShadowDialog.getLatestDialog() as AlertDialog
        // Frame view 3 is option 10 (the frames are in the string order of their names).
        frames.findViewById<View>(2131296731)!!.performClick()
        idle()
        assertFalse(frames.isShowing)
        assertEquals(10, session.iconIndex)
        // A new AppContainer built from the application reads the same value, so the choice is
        // stored and not only held in the session.
        assertEquals(10, AppContainer(App.instance).iconIndex)
    }

    @Test
    fun premiumShowsPricesSelectsAPlanAndCloseReturnsToPremiumFrom() {
        val activity = start()
        val profile = open<ProfileView>(activity, 4, "SCREEN_PROFILE")
        // The subscription card opens the premium screen (3) and records the profile (4) in
        // premiumFrom.
        click(profile, R.id.subscription_card)
        assertEquals(3, activity.currentScreen)
        assertEquals(4, activity.premiumFrom)
        val premium = activity.findScreen("SCREEN_PREMIUM") as PremiumScreenView
        assertEquals(DefaultPrices.prices["sub_unlimited_weekly"], premium.binding.weekPrice.text.toString())
        assertEquals(DefaultPrices.prices["unlimited_one_time"], premium.binding.oneTimePrice.text.toString())
        // The year option is preselected when the screen opens.
        assertTrue(premium.binding.yearOption.isSelected)

        premium.binding.oneTimeOption.performClick()
        assertTrue(premium.binding.oneTimeOption.isSelected)
        assertFalse(premium.binding.yearOption.isSelected)
        // Selecting the one-time option deselects the year option and sets the buy button's text
        // to buy_now.
        assertEquals(activity.getString(R.string.buy_now), premium.binding.buyButtonText.text.toString())

        // Without a reported purchase the buy button leaves the app unpaid.
        premium.binding.buyButton.performClick()
        idle()
        assertFalse(session.premium)
        assertFalse(session.ownedProducts.contains("unlimited_one_time"))

        // Back from premium returns to the screen held in premiumFrom and resets it to 0; the
        // profile screen is still present.
        premium.binding.backButton.performClick()
        idle()
        assertEquals(4, activity.currentScreen)
        assertEquals(0, activity.premiumFrom)
        assertNotNull(activity.findScreen("SCREEN_PROFILE"))
    }

    @Test
    fun aClosedPremiumScreenTakesNoMorePrices() {
        val activity = start()
        val closed = open<PremiumScreenView>(activity, 3, "SCREEN_PREMIUM")
        // Once the screen has closed, prices pushed through priceState leave its label as it was;
        // only the reopened screen shows the new value.
        closed.binding.backButton.performClick()
        idle()
        val shown = closed.binding.weekPrice.text.toString()
        activity.viewModel!!.priceState.value = hashMapOf("sub_unlimited_weekly" to "9 €")
        assertEquals(shown, closed.binding.weekPrice.text.toString())
        val reopened = open<PremiumScreenView>(activity, 3, "SCREEN_PREMIUM")
        assertEquals("9 €", reopened.binding.weekPrice.text.toString())
    }

    @Test
    fun storeShowsOwnedAndPriceLabelsFromStoredStateAndSync() {
        val activity = start()
        val unlocks = UnlockState.get(activity)
        // Owned state is set in UnlockState before the store opens, so the first render already
        // marks those items unlocked.
        unlocks.setPackUnlocked("editor_sticker_pack_2", true)
        unlocks.framesUnlocked = true
        val store = open<StoreScreenView>(activity, 6, "SCREEN_STORE")
        val stickers = store.binding.stickersBinding
        val owned = activity.getString(R.string.unlocked)
        assertEquals(owned, stickers.label2.text.toString())
        assertEquals(owned, store.binding.framesBinding.label.text.toString())
        assertEquals(DefaultPrices.prices["editor_sticker_pack_1"], stickers.label1.text.toString())
        assertEquals(DefaultPrices.prices["editor_filters"], store.binding.filtersBinding.label.text.toString())

        // Later prices do not turn owned items back into prices.
        activity.viewModel!!.priceState.value = hashMapOf("editor_sticker_pack_1" to "1 €", "avatar_frames" to "2 €", "editor_filters" to "3 €")
        // avatar_frames is in the new price map, yet its label keeps the unlocked text; only items
        // not owned take the new prices.
        assertEquals(owned, stickers.label2.text.toString())
        assertEquals(owned, store.binding.framesBinding.label.text.toString())
        assertEquals("1 €", stickers.label1.text.toString())
        assertEquals("3 €", store.binding.filtersBinding.label.text.toString())

        // A purchase elsewhere reaches the open store through syncStoreSettings.
        unlocks.filtersUnlocked = true
        // The filters label is checked after an explicit syncStoreSettings call following the flag
        // change.
        activity.syncStoreSettings()
        assertEquals(owned, store.binding.filtersBinding.label.text.toString())

        // The frames tab shows the frames page, hides the stickers page and marks itself selected;
        // the loop then waits up to ten seconds for the first sticker icon's drawable.
        store.binding.framesTab.performClick()
        assertEquals(View.VISIBLE, store.binding.framesBinding.root.visibility)
        assertEquals(View.GONE, stickers.root.visibility)
        assertTrue(store.binding.framesTab.isSelected)
        idleUntil { stickers.icon1.drawable != null }

        // This view closes the store back to screen 0 and removes it.
        click(store, 2131296486)
        assertEquals(0, activity.currentScreen)
        assertEquals(null, activity.findScreen("SCREEN_STORE"))
    }
}

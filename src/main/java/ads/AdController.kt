package ads

import android.os.Handler
import android.os.Looper
import albetra.core.activity.MainActivity
import albetra.core.types.Screen
import app.ads.AdEvent
import app.ads.GoogleAdController
import app.ads.InterstitialState
import app.tasks.MainActivityTask
import banner.AdSupport
import banner.BannerAd
import banner.BannerRunnable
import com.google.android.gms.ads.AdView
import dialogs.LoadingDialog
import app.tasks.ActivityHolder

/**
 * MainActivity's ads: the banner, the interstitial shown before an action and the rewarded ad
 * that grants an AdEvent. With ads off (AdSupport) the banner stays hidden and the action goes
 * on without an interstitial.
 */
class AdController(@JvmField val activity: MainActivity, @JvmField val listener: ActivityHolder) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    /** Gives up waiting for the interstitial. */
    @JvmField val interstitialTimeout = BannerRunnable(this, 0)
    /** Gives up waiting for the rewarded ad. */
    @JvmField val rewardedTimeout = BannerRunnable(this, 1)
    @JvmField val loadingDialog = LoadingDialog(activity)
    @JvmField var interstitialState = InterstitialState.NONE
    @JvmField var rewardedState = AdEvent.NONE
    @JvmField val adLoader = GoogleAdController(activity, this)
    @JvmField var banner: BannerAd? = BannerAd(adLoader.bannerView!!)
    val stateHolder: AdController
        get() = this

    init {
        // Loads asked for before the SDK is up run once it is.
        adLoader.loadBanner()
        adLoader.loadInterstitial()
        adLoader.loadRewarded(false)
        adLoader.initializeSdk()
    }

    fun show(state: InterstitialState) {
        interstitialState = state
        if (!AdSupport.isEnabled()) {
            finishInterstitial(true)
        } else if (adLoader.interstitialAd != null) {
            adLoader.showInterstitial()
        } else {
            loadingDialog.show()
            handler.postDelayed(interstitialTimeout, SHOW_TIMEOUT_MS)
            adLoader.loadInterstitial()
        }
    }

    /** Shows a rewarded ad; once watched it grants event. */
    fun handleEvent(event: AdEvent) {
        rewardedState = event
        if (adLoader.rewardedAd != null) {
            adLoader.showRewarded()
        } else {
            loadingDialog.show()
            handler.postDelayed(rewardedTimeout, SHOW_TIMEOUT_MS)
            adLoader.loadRewarded(true)
        }
    }

    fun onBannerLoaded(view: AdView) {
        if (AdSupport.isEnabled()) banner?.show() else banner?.hide()
    }

    fun onLoadFailed() {
        banner?.hide()
    }

    fun onInterstitialLoaded() {
        if (interstitialState == InterstitialState.NONE) return
        handler.removeCallbacks(interstitialTimeout)
        loadingDialog.hide()
        adLoader.showInterstitial()
    }

    fun onRewardedLoaded() {
        if (!adLoader.rewardedShowRequested) return
        adLoader.rewardedShowRequested = false
        handler.removeCallbacks(rewardedTimeout)
        loadingDialog.hide()
        adLoader.showRewarded()
    }

    /** Opens the screen that waited for the interstitial; once one was seen it opens directly. */
    fun finishInterstitial(success: Boolean) {
        val state = interstitialState
        interstitialState = InterstitialState.NONE
        handler.removeCallbacks(interstitialTimeout)
        loadingDialog.hide()
        when (state) {
            InterstitialState.OPEN_SETTINGS -> {
                if (success) activity.openSettingsAfterAd = true
                activity.showScreen(Screen.SETTINGS)
            }
            InterstitialState.OPEN_GALLERY -> {
                if (success) activity.openGalleryAfterAd = true
                activity.showScreen(Screen.GALLERY)
                activity.openGalleryScreen()
            }
            InterstitialState.NONE -> {}
        }
        if (success) adLoader.loadInterstitial()
    }

    /** Grants what the rewarded ad was shown for, when it was watched. */
    fun finishRewarded(success: Boolean) {
        val event = rewardedState
        rewardedState = AdEvent.NONE
        // A rewarded ad that loads after a timeout is no longer wanted on screen.
        adLoader.rewardedShowRequested = false
        handler.removeCallbacks(rewardedTimeout)
        loadingDialog.hide()
        if (success) {
            when (event) {
                AdEvent.ADD_GALLERY_SLOTS -> activity.addGallerySlots()
                AdEvent.UNLOCK_ITEMS -> activity.showRatingDialog()
                AdEvent.AD_VIEW_COUNTER -> {
                    MainActivity.bumpCounterAndRefresh(activity, "PREF_AD_VIEW_COUNTER")
                    activity.runOnUiThread(MainActivityTask(activity, MainActivityTask.TRIGGER_HAPTIC_REWARD))
                }
                AdEvent.NONE -> {}
            }
            adLoader.loadRewarded(false)
        }
    }

    companion object {
        const val SHOW_TIMEOUT_MS = 10000L
    }
}

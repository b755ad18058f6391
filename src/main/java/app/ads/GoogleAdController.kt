/*
 * The three ad kinds share one gate. Each load method raises its pending flag while sdkInitialized
 * is false. Otherwise it starts a request unless one is already in flight or, for the interstitial
 * and rewarded ads, an ad is already loaded. The loading flags, the loaded ads and sdkInitialized
 * are public fields so the listener classes can update them. load starts all three without asking
 * the rewarded ad to show, and reset drops the loaded ads, the loading flags and everything posted
 * to handler.
 */
package app.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import ads.AdController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * The Google Mobile Ads side of AdController: loads the banner, the interstitial and the
 * rewarded ad, deferring each load until the SDK has initialized.
 */
class GoogleAdController(private val activity: Activity, @JvmField var callbacks: AdController?) : AdLoader {
    /**
     * Stays false until something sets it; until then every load call only raises its pending
     * flag.
     */
    @JvmField var sdkInitialized = false
    @JvmField var bannerLoading = false
    @JvmField var interstitialLoading = false
    @JvmField var rewardedLoading = false
    @JvmField var pendingBannerLoad = false
    @JvmField var pendingInterstitialLoad = false
    @JvmField var pendingRewardedLoad = false
    /**
     * Stays set once loadRewarded(true) sets it; no method in this class clears it.
     */
    @JvmField var rewardedShowRequested = false
    @JvmField var rewardedPendingCallback = false
    @JvmField var interstitialAd: InterstitialAd? = null
    @JvmField var rewardedAd: RewardedAd? = null
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val bannerRetry: Runnable = DelayedAction(this, 0)
    @JvmField val interstitialRetry: Runnable = DelayedAction(this, 1)
    @JvmField var bannerView: AdView? = AdView(activity).apply { setAdListener(BannerListener(this@GoogleAdController)) }

    override fun initializeSdk() {
        MobileAds.initialize(activity, InitListener(this))
    }

    fun loadBanner() {
        if (!sdkInitialized) {
            pendingBannerLoad = true
            return
        }
        // A banner request that is still loading blocks a second one.
        if (bannerLoading) return
        bannerLoading = true
        bannerView?.loadAd(AdRequest.Builder().build())
    }

    fun loadInterstitial() {
        if (!sdkInitialized) {
            pendingInterstitialLoad = true
            return
        }
        if (interstitialLoading || interstitialAd != null) return
        interstitialLoading = true
        InterstitialAd.load(activity, INTERSTITIAL_UNIT_ID, AdRequest.Builder().build(), InterstitialLoadListener(this))
    }

    /** show: the ad is wanted on screen as soon as it is loaded. */
    fun loadRewarded(show: Boolean) {
        // The show request is recorded before the SDK check, so a request made before
        // initialization is not lost.
        if (show) rewardedShowRequested = true
        if (!sdkInitialized) {
            pendingRewardedLoad = true
            return
        }
        if (rewardedLoading) return
        // An ad that is already loaded is not loaded again; if it is wanted on screen, callbacks
        // hear about it right away.
        if (rewardedAd != null) {
            if (rewardedShowRequested) callbacks?.onRewardedLoaded()
            return
        }
        rewardedLoading = true
        RewardedAd.load(activity, REWARDED_UNIT_ID, AdRequest.Builder().build(), RewardedLoadListener(this))
    }

    fun showInterstitial() {
        interstitialAd?.show(activity)
    }

    fun showRewarded() {
        // The reward callback only raises rewardedPendingCallback.
        rewardedAd?.show(activity) { rewardedPendingCallback = true }
    }

    override fun refreshBanner() = loadBanner()

    override fun reloadInterstitial() = loadInterstitial()

    /** Drops the loaded ads and the waiting retries. */
    override fun reset() {
        // Passing null removes every runnable and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
        interstitialAd = null
        rewardedAd = null
        bannerLoading = false
        interstitialLoading = false
        rewardedLoading = false
    }

    override fun load() {
        loadBanner()
        loadInterstitial()
        loadRewarded(false)
    }

    companion object {
        const val INTERSTITIAL_UNIT_ID = "interstitial"
        const val REWARDED_UNIT_ID = "rewarded"
    }
}

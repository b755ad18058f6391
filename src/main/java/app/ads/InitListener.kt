/*
 * Marks the ad SDK as initialized and then runs the loads that were requested before it was ready,
 * in the order banner, interstitial, rewarded.
 */
package app.ads

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class InitListener(private val owner: GoogleAdController) : OnInitializationCompleteListener {

    override fun onInitializationComplete(initStatus: InitializationStatus) {
        // This is set before the replayed loads run.
        owner.sdkInitialized = true

        if (owner.pendingBannerLoad) {
            owner.loadBanner()
            // Each pending flag is cleared only after its load call returns.
            owner.pendingBannerLoad = false
        }
        if (owner.pendingInterstitialLoad) {
            owner.loadInterstitial()
            owner.pendingInterstitialLoad = false
        }
        if (owner.pendingRewardedLoad) {
            owner.loadRewarded(false)
            owner.pendingRewardedLoad = false
        }
    }
}

package banner

import ads.AdController

/**
 * Gives up waiting for an ad to show: kind 0 the interstitial, 1 the rewarded ad.
 */
class BannerRunnable(private val controller: AdController, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) controller.finishInterstitial(false) else controller.finishRewarded(false)
    }
}

/*
 * Follows the full-screen lifecycle of one ad, where kind 0 stands for the interstitial and any
 * other kind for the rewarded ad. Showing, failing to show or being dismissed each clear the
 * matching ad reference on the controller, so a shown ad is never kept for another show. Only
 * dismissal reports back to the callbacks' state holder, always with true.
 */
package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenListener(
    private val owner: GoogleAdController,
    private val kind: Int
) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        when (kind) {
            0 -> {
                super.onAdShowedFullScreenContent()
                owner.interstitialAd = null
            }
            else -> {
                super.onAdShowedFullScreenContent()
                owner.rewardedAd = null
            }
        }
    }

    /**
     * A failed show clears the reference but sends nothing to the state holder, so any waiting
     * flow is left to other code.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        when (kind) {
            0 -> {
                super.onAdFailedToShowFullScreenContent(adError)
                owner.interstitialAd = null
            }
            else -> {
                super.onAdFailedToShowFullScreenContent(adError)
                owner.rewardedAd = null
            }
        }
    }

    override fun onAdDismissedFullScreenContent() {
        when (kind) {
            0 -> {
                super.onAdDismissedFullScreenContent()
                owner.interstitialAd = null
                owner.callbacks?.let { it.stateHolder.finishInterstitial(true) }
            }
            else -> {
                super.onAdDismissedFullScreenContent()
                owner.rewardedAd = null
                // The rewarded result is reported only while rewardedPendingCallback is set, and
                // the flag is then cleared, so a second dismissal reports nothing.
                if (owner.rewardedPendingCallback) {
                    owner.callbacks?.let { it.stateHolder.finishRewarded(true) }
                    owner.rewardedPendingCallback = false
                }
            }
        }
    }

    override fun onAdClicked() {
        when (kind) {
            0 -> {
                super.onAdClicked()
            }
            else -> {
                super.onAdClicked()
            }
        }
    }
}

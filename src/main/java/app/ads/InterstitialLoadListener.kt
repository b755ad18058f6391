/*
 * Handles the result of an interstitial load. On success it stores the ad, attaches a kind-0
 * FullScreenListener and notifies the callbacks. On failure it clears the stored ad, cancels the
 * state holder's timeout, hides its dialog, ends any waiting interstitial flow with false, and
 * then retries or reports the error.
 */
package app.ads

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadListener(private val owner: GoogleAdController) : InterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: InterstitialAd) {
        owner.interstitialLoading = false
        owner.interstitialAd = ad
        // The listener is attached before onInterstitialLoaded runs, so an ad shown from that
        // callback already reports its lifecycle.
        ad.fullScreenContentCallback = FullScreenListener(owner, kind = 0)
        owner.callbacks?.onInterstitialLoaded()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        owner.interstitialLoading = false
        owner.interstitialAd = null
        owner.callbacks?.let {
            val holder = it.stateHolder
            holder.handler.removeCallbacks(holder.interstitialTimeout)
            holder.loadingDialog.hide()
            // NONE means no show is waiting, so finishInterstitial is skipped.
            if (holder.interstitialState != InterstitialState.NONE) {
                holder.finishInterstitial(false)
            }
        }
        // Network errors retry through interstitialRetry after 10000 ms; internal errors and "No
        // ad config" messages go to onLoadFailed.
        if (error.code == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            owner.handler.postDelayed(owner.interstitialRetry, 10000)
        } else if (error.code == AdRequest.ERROR_CODE_INTERNAL_ERROR || error.message.contains("No ad config")) {
            owner.callbacks?.onLoadFailed()
        }
    }
}

/*
 * Handles the result of a rewarded ad load. On success it stores the ad with a kind-1
 * FullScreenListener and notifies the callbacks. On failure it drops the stored ad and any pending
 * show request, cancels the timeout, hides the dialog and ends a waiting rewarded flow with false.
 */
package app.ads

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedLoadListener(private val owner: GoogleAdController) : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        owner.rewardedLoading = false
        owner.rewardedAd = ad
        ad.fullScreenContentCallback = FullScreenListener(owner, kind = 1)
        owner.callbacks?.onRewardedLoaded()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        owner.rewardedLoading = false
        // Clearing the show request means a later load does not trigger an earlier request to
        // show.
        owner.rewardedShowRequested = false
        owner.rewardedAd = null
        owner.callbacks?.let {
            val holder = it.stateHolder
            holder.handler.removeCallbacks(holder.rewardedTimeout)
            holder.loadingDialog.hide()
            if (holder.rewardedState != AdEvent.NONE) {
                holder.finishRewarded(false)
            }
        }
        // Unlike the interstitial path, no retry is scheduled, so other error codes only clear
        // state.
        if (error.code == AdRequest.ERROR_CODE_INTERNAL_ERROR || error.message.contains("No ad config")) {
            owner.callbacks?.onLoadFailed()
        }
    }
}

/*
 * Reacts to banner load results for the controller that owns it by clearing its loading flag and
 * then passing the loaded view to the callbacks, retrying after a network failure or reporting a
 * configuration or internal failure.
 */
package app.ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

class BannerListener(private val owner: GoogleAdController) : AdListener() {


    override fun onAdLoaded() {
        super.onAdLoaded()
        owner.bannerLoading = false
        // The callback takes a non-null view, so nothing is reported when the controller holds no
        // banner.
        if (owner.bannerView != null) {
            owner.callbacks?.onBannerLoaded(owner.bannerView!!)
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        owner.bannerLoading = false
        // A network error schedules bannerRetry 10000 ms later; other error codes only clear the
        // flag.
        if (error.code == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            owner.handler.postDelayed(owner.bannerRetry, 10000)
        } else if (error.code == AdRequest.ERROR_CODE_INTERNAL_ERROR || error.message.contains("No ad config")) {
            owner.callbacks?.onLoadFailed()
        }
    }

    override fun onAdClicked() {
        super.onAdClicked()
    }
}

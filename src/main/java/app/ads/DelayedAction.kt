/*
 * Runnable that picks one action on the loader by its kind when run.
 */
package app.ads

class DelayedAction(
    private val owner: AdLoader,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            // Kind 0 refreshes the banner, 1 reloads the interstitial, and any other value
            // initializes the SDK.
            0 -> owner.refreshBanner()
            1 -> owner.reloadInterstitial()
            else -> owner.initializeSdk()
        }
    }
}

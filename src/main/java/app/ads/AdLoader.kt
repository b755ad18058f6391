package app.ads

/**
 * The ad network behind AdController: its load, retry and reload steps.
 */
interface AdLoader {
    fun initializeSdk()
    fun refreshBanner()
    fun reloadInterstitial()
    fun reset()
    fun load()
}

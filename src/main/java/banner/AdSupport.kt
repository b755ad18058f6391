package banner

import app.data.AppContainer

/** Ads are off for premium users. */
object AdSupport {
    @JvmStatic
    fun isEnabled(): Boolean = !AppContainer.session.premium
}

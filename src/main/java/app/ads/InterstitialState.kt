package app.ads

/** The screen to open once the interstitial is over; NONE while none waits. */
enum class InterstitialState { NONE, OPEN_SETTINGS, OPEN_GALLERY }

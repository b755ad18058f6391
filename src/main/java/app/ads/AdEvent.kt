package app.ads

/** What a watched rewarded ad grants; NONE while no rewarded ad is asked for. */
enum class AdEvent { NONE, ADD_GALLERY_SLOTS, UNLOCK_ITEMS, AD_VIEW_COUNTER }

package app.profile.ui

import android.view.View
import albetra.core.types.Screen

/**
 * The store's clicks: 1, 2 and 11 pick the frames, filters and stickers tab; through the listener,
 * 0 closes the store, 10 toggles recording, and 3 to 9 buy sticker packs 1 to 5, frames, filters.
 */
class StoreClickListener(val owner: StoreScreenView, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            1 -> owner.selectCategory(StoreCategory.FRAMES)
            2 -> owner.selectCategory(StoreCategory.FILTERS)
            11 -> owner.selectCategory(StoreCategory.STICKERS)
            else -> {
                val activity = (owner.listener ?: return).activity
                when (action) {
                    0 -> {
                        activity.showScreen(activity.storeFrom)
                        activity.storeFrom = Screen.MAIN
                    }
                    10 -> activity.toggleScreenRecording()
                    else -> activity.billingManager?.launchPurchaseFlow(activity, PRODUCTS[action - 3])
                }
            }
        }
    }

    companion object {
        val PRODUCTS = listOf(
            "editor_sticker_pack_1", "editor_sticker_pack_2", "editor_sticker_pack_3",
            "editor_sticker_pack_4", "editor_sticker_pack_5", "avatar_frames", "editor_filters"
        )
    }
}

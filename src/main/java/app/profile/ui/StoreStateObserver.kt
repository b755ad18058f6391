package app.profile.ui

import android.view.View
import functions.SingleArgFunction

/**
 * Applies store state to [owner]. [kind] picks the update: 0 the selected category,
 * 1 the filters pack state, 2 the frames pack state, anything else the prices.
 */
class StoreStateObserver(
    val owner: StoreScreenView,
    val kind: Int
) : SingleArgFunction {
    /**
     * The type of value depends on kind: StoreCategory for 0, Boolean for 1 and 2, a HashMap for
     * the rest. A value of the wrong type throws ClassCastException.
     */
    override operator fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // Exactly one panel stays visible and exactly one tab is selected. A category
                // other than the three hides every panel and deselects every tab.
                val category = value as StoreCategory
                owner.binding.stickersBinding.root.visibility =
                    if (category == StoreCategory.STICKERS) View.VISIBLE else View.GONE
                owner.binding.framesBinding.root.visibility =
                    if (category == StoreCategory.FRAMES) View.VISIBLE else View.GONE
                owner.binding.filtersBinding.root.visibility =
                    if (category == StoreCategory.FILTERS) View.VISIBLE else View.GONE
                owner.binding.stickersTab.isSelected = category == StoreCategory.STICKERS
                owner.binding.framesTab.isSelected = category == StoreCategory.FRAMES
                owner.binding.filtersTab.isSelected = category == StoreCategory.FILTERS
            }

            1 -> {
                // Only true changes the label, and false leaves its current text. The prices
                // branch writes the same view and then applies these flags again.
                if (value as Boolean) {
                    owner.binding.filtersBinding.label.setText(2131820917)
                }
            }

            2 -> {
                if (value as Boolean) {
                    owner.binding.framesBinding.label.setText(2131820917)
                }
            }

            else -> {
                // A key missing from the map yields null, which clears that label.
                val prices = value as HashMap<String, CharSequence>
                owner.binding.stickersBinding.label1.text = prices["editor_sticker_pack_1"]
                owner.binding.stickersBinding.label2.text = prices["editor_sticker_pack_1"]
                owner.binding.stickersBinding.label3.text = prices["editor_sticker_pack_1"]
                owner.binding.stickersBinding.label4.text = prices["editor_sticker_pack_1"]
                owner.binding.stickersBinding.label5.text = prices["editor_sticker_pack_1"]
                owner.binding.framesBinding.label.text = prices["avatar_frames"]
                owner.binding.filtersBinding.label.text = prices["editor_filters"]
                // Owned packs and unlocked frames or filters keep their label over any later prices.
                owner.viewModel.stickerPacks.value?.let { StickerPackLabelObserver(owner.context, owner)(it) }
                owner.viewModel.filtersUnlocked.value?.let { StoreStateObserver(owner, 1)(it) }
                owner.viewModel.framesUnlocked.value?.let { StoreStateObserver(owner, 2)(it) }
            }
        }
        // SingleArgFunction returns Any?, so Unit is returned explicitly.
        return Unit
    }
}

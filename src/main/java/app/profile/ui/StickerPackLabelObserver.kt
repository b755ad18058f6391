/*
 * Runs when a new sticker pack list arrives. For each pack whose product id is among UnlockState's
 * purchased ids, it writes one fixed string resource into the matching label of the owner's
 * five-label sticker binding. Packs that are not purchased keep their current label.
 * StoreStateObserver also runs it again after writing prices, so labels for owned packs win.
 */
package app.profile.ui

import android.content.Context
import albetra.image_editor.model.StickerPack
import functions.SingleArgFunction
import unlocks.UnlockState
import stickers.StickerPackBinding

/**
 * Sets a fixed label on the sticker packs whose product ids are listed by [UnlockState].
 */
class StickerPackLabelObserver(
    val context: Context,
    val owner: StoreScreenView
) : SingleArgFunction {
    override operator fun invoke(value: Any?): Any? {
        // The list cast is unchecked. A list holding other element types passes here and fails
        // only when productId() is called on one of its elements.
        @Suppress("UNCHECKED_CAST")
        val packs = value as List<StickerPack>
        packs.forEach { pack ->
            val productId = pack.productId()
            // The unlock state is fetched again for each pack. Purchased ids outside the five
            // listed below match no branch and change nothing.
            if ((UnlockState.get(context).purchasedIds as ArrayList<*>).contains(productId)) {
                when (productId) {
                    "editor_sticker_pack_1" -> (owner.binding.stickersBinding as StickerPackBinding).label1.setText(2131820917)
                    "editor_sticker_pack_2" -> (owner.binding.stickersBinding as StickerPackBinding).label2.setText(2131820917)
                    "editor_sticker_pack_3" -> (owner.binding.stickersBinding as StickerPackBinding).label3.setText(2131820917)
                    "editor_sticker_pack_4" -> (owner.binding.stickersBinding as StickerPackBinding).label4.setText(2131820917)
                    "editor_sticker_pack_5" -> (owner.binding.stickersBinding as StickerPackBinding).label5.setText(2131820917)
                }
            }
        }
        // SingleArgFunction requires an Any? result, so Unit is returned.
        return Unit
    }
}

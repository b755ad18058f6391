package app.profile.ui

import albetra.image_editor.model.StickerPack
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

enum class StoreCategory { STICKERS, FRAMES, FILTERS }

enum class BillingPeriod { WEEK, YEAR, ONE_TIME }

/** The store screen's state; MainActivity.syncStoreSettings fills the packs and unlock flags. */
class StoreViewModel : ViewModel() {
    val selectedCategory = MutableLiveData(StoreCategory.STICKERS)
    val stickerPacks = MutableLiveData<List<StickerPack>>()
    val filtersUnlocked = MutableLiveData<Boolean>()
    val framesUnlocked = MutableLiveData<Boolean>()
}

/** The premium screen's chosen period; a purchase with none chosen takes YEAR. */
class PremiumViewModel : ViewModel() {
    val selectedPeriod = MutableLiveData(BillingPeriod.YEAR)
}

/** A LiveData observer that hands each value to fn. */
class CallbackAdapter(kind: Int, private val fn: (Any?) -> Any?) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        fn(value)
    }
}

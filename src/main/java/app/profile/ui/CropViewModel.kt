package app.profile.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The crop in progress (null when none) and whether its corners are rounded. */
class CropViewModel : ViewModel() {
    @JvmField val cropRequest = MutableLiveData<CropImageUri?>()
    @JvmField val cornersRounded = MutableLiveData<Boolean>()
}

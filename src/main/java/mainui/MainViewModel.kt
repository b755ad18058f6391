package mainui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Activity-wide state the screens observe: the product prices BillingManager posts.
 */
class MainViewModel : ViewModel() {
    @JvmField val priceState = MutableLiveData<HashMap<String, String>>()
}

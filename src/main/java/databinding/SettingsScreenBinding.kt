package databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView

/** The settings screen's views that its clicks and tasks read. */
class SettingsScreenBinding(
    @JvmField val recordButton: AppCompatImageView,
    @JvmField val panelOne: LinearLayout,
    @JvmField val panelTwo: LinearLayout,
    @JvmField val debugPurchasesCheck: AppCompatCheckBox,
    @JvmField val checkboxOne: AppCompatCheckBox,
    @JvmField val soundIcon: AppCompatImageView,
    @JvmField val spanCountText: TextView
)

package app.databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

/** The premium layout's views, in PremiumScreenView's lookup order. */
class ScreenPremiumBinding(
    @JvmField val root: NestedScrollView,
    @JvmField val buyButton: ConstraintLayout,
    @JvmField val oneTimeOption: LinearLayout,
    @JvmField val weekOption: LinearLayout,
    @JvmField val yearOption: LinearLayout,
    @JvmField val frameLayout: FrameLayout,
    @JvmField val imageView: AppCompatImageView,
    @JvmField val backButton: AppCompatImageView,
    @JvmField val buyButtonText: AppCompatTextView,
    @JvmField val oneTimePrice: AppCompatTextView,
    @JvmField val weekPrice: AppCompatTextView,
    @JvmField val yearPrice: AppCompatTextView
)

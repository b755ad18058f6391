package app.profile.databinding

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** The profile layout's views, in ProfileView's lookup order. */
class ProfileBinding(
    @JvmField val tenDollarButton: ConstraintLayout,
    @JvmField val oneDollarButton: ConstraintLayout,
    @JvmField val fiveDollarButton: ConstraintLayout,
    @JvmField val twentyDollarButton: ConstraintLayout,
    @JvmField val privacyButton: ConstraintLayout,
    @JvmField val aboutButton: ConstraintLayout,
    @JvmField val subscriptionCard: LinearLayout,
    @JvmField val rateUsButton: AppCompatImageView,
    @JvmField val animationView: LinearLayout,
    @JvmField val btnScreenRecordProfile: AppCompatImageView,
    @JvmField val backButton: AppCompatImageView,
    @JvmField val galleryRecyclerView: RecyclerView,
    @JvmField val oneDollarCount: AppCompatTextView,
    @JvmField val oneDollarCountTitle: AppCompatTextView,
    @JvmField val fiveDollarCount: AppCompatTextView,
    @JvmField val fiveDollarCountTitle: AppCompatTextView,
    @JvmField val tenDollarCount: AppCompatTextView,
    @JvmField val tenDollarCountTitle: AppCompatTextView,
    @JvmField val twentyDollarCount: AppCompatTextView,
    @JvmField val twentyDollarCountTitle: AppCompatTextView,
    @JvmField val subscriptionPrice: AppCompatTextView,
    @JvmField val subscriptionPricePerPeriod: AppCompatTextView,
    @JvmField val subscriptionDescription: AppCompatTextView,
    @JvmField val subscriptionNote: AppCompatTextView,
    @JvmField val emptyGalleryView: AppCompatTextView,
    @JvmField val adViewCounter: AppCompatTextView,
    @JvmField val subscriptionTitle: AppCompatTextView,
    @JvmField val lifetimeBadge: AppCompatImageView,
    @JvmField val upgradeBadge: LinearLayout,
)

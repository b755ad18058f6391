/*
 * Builds the profile screen. It inflates the layout, looks up every view it needs and fails
 * construction if any is absent, then packs the views into a ProfileBinding. It also wires the
 * click listeners, the saved-image gallery and a price observer. Donation counts and the ad-view
 * counter come from the session's stored preferences and are redrawn by updateDonationCounts and
 * updateAdViewCounter; the latter can use a shrink-and-restore animation that swaps the text
 * halfway. updateSubscriptionState picks the subscription card's text, badges and click behaviour
 * from the products the session owns. Construction needs an AppCompatActivity as context, and
 * listener starts null until setListener or the field fills it.
 */
package app.profile.ui

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.data.AppContainer
import androidx.lifecycle.ViewModelProvider
import app.dialogs.ImageUtils
import app.gallery.ui.ThumbnailAdapter
import app.profile.databinding.ProfileBinding
import mainui.MainViewModel
import albetra.core.R
import app.holder.TwoValueHolder
import screens.Screen

/**
 * Passes null attributes and -1 to Screen; the recording callbacks and getScreenTag below override
 * Screen members.
 */
class ProfileView(context: Context) : Screen(context, null, -1) {

    @JvmField
    var listener: TwoValueHolder? = null

    /**
     * Assigned once in init after every lookup has succeeded, so all its views are non-null for
     * the life of the screen.
     */
    val binding: ProfileBinding
    /**
     * Owns the gallery item list, which init refills with saved images.
     */
    val adapter: ThumbnailAdapter

    init {
        // Inflated with attachToRoot false and then added by hand, so the root is attached exactly
        // once, as this screen's child.
        val rootView = LayoutInflater.from(context).inflate(R.layout.profile, this, false)
        addView(rootView)
        // Each lookup uses a nullable type so that the elvis can send a missing view to
        // missingView, which throws and aborts construction with the resource name.
        val tenDollarButton = rootView.findViewById<ConstraintLayout?>(R.id.ten_dollar_button) ?: missingView(R.id.ten_dollar_button)
        val oneDollarButton = rootView.findViewById<ConstraintLayout?>(R.id.one_dollar_button) ?: missingView(R.id.one_dollar_button)
        val fiveDollarButton = rootView.findViewById<ConstraintLayout?>(R.id.five_dollar_button) ?: missingView(R.id.five_dollar_button)
        val twentyDollarButton = rootView.findViewById<ConstraintLayout?>(R.id.twenty_dollar_button) ?: missingView(R.id.twenty_dollar_button)
        val privacyButton = rootView.findViewById<ConstraintLayout?>(R.id.privacy_button) ?: missingView(R.id.privacy_button)
        val aboutButton = rootView.findViewById<ConstraintLayout?>(R.id.about_button) ?: missingView(R.id.about_button)
        val subscriptionCard = rootView.findViewById<LinearLayout?>(R.id.subscription_card) ?: missingView(R.id.subscription_card)
        val rateUsButton = rootView.findViewById<AppCompatImageView?>(R.id.rate_us_button) ?: missingView(R.id.rate_us_button)
        val animationView = rootView.findViewById<LinearLayout?>(R.id.animation_view) ?: missingView(R.id.animation_view)
        val btnScreenRecordProfile = rootView.findViewById<AppCompatImageView?>(R.id.btn_screen_record_profile) ?: missingView(R.id.btn_screen_record_profile)
        // required by the layout, though not kept in the binding
        rootView.findViewById<LinearLayout?>(2131296582) ?: missingView(2131296582)
        rootView.findViewById<LinearLayout?>(2131296583) ?: missingView(2131296583)
        rootView.findViewById<LinearLayout?>(2131296584) ?: missingView(2131296584)
        rootView.findViewById<LinearLayout?>(2131296585) ?: missingView(2131296585)
        val backButton = rootView.findViewById<AppCompatImageView?>(R.id.back_button) ?: missingView(R.id.back_button)
        val lifetimeBadge = rootView.findViewById<AppCompatImageView?>(2131296772) ?: missingView(2131296772)
        val upgradeBadge = rootView.findViewById<LinearLayout?>(2131296932) ?: missingView(2131296932)
        val galleryRecyclerView = rootView.findViewById<RecyclerView?>(R.id.gallery_recycler_view) ?: missingView(R.id.gallery_recycler_view)
        val oneDollarCount = rootView.findViewById<AppCompatTextView?>(R.id.one_dollar_count) ?: missingView(R.id.one_dollar_count)
        val oneDollarCountTitle = rootView.findViewById<AppCompatTextView?>(R.id.one_dollar_count_title) ?: missingView(R.id.one_dollar_count_title)
        val fiveDollarCount = rootView.findViewById<AppCompatTextView?>(R.id.five_dollar_count) ?: missingView(R.id.five_dollar_count)
        val fiveDollarCountTitle = rootView.findViewById<AppCompatTextView?>(R.id.five_dollar_count_title) ?: missingView(R.id.five_dollar_count_title)
        val tenDollarCount = rootView.findViewById<AppCompatTextView?>(R.id.ten_dollar_count) ?: missingView(R.id.ten_dollar_count)
        val tenDollarCountTitle = rootView.findViewById<AppCompatTextView?>(R.id.ten_dollar_count_title) ?: missingView(R.id.ten_dollar_count_title)
        val twentyDollarCount = rootView.findViewById<AppCompatTextView?>(R.id.twenty_dollar_count) ?: missingView(R.id.twenty_dollar_count)
        val twentyDollarCountTitle = rootView.findViewById<AppCompatTextView?>(R.id.twenty_dollar_count_title) ?: missingView(R.id.twenty_dollar_count_title)
        val subscriptionPrice = rootView.findViewById<AppCompatTextView?>(R.id.subscription_price) ?: missingView(R.id.subscription_price)
        val subscriptionPricePerPeriod = rootView.findViewById<AppCompatTextView?>(R.id.subscription_price_per_period) ?: missingView(R.id.subscription_price_per_period)
        val subscriptionDescription = rootView.findViewById<AppCompatTextView?>(R.id.subscription_description) ?: missingView(R.id.subscription_description)
        val subscriptionNote = rootView.findViewById<AppCompatTextView?>(R.id.subscription_note) ?: missingView(R.id.subscription_note)
        val emptyGalleryView = rootView.findViewById<AppCompatTextView?>(R.id.empty_gallery_view) ?: missingView(R.id.empty_gallery_view)
        val adViewCounter = rootView.findViewById<AppCompatTextView?>(R.id.ad_view_counter) ?: missingView(R.id.ad_view_counter)
        val subscriptionTitle = rootView.findViewById<AppCompatTextView?>(R.id.subscription_title) ?: missingView(R.id.subscription_title)
        rootView.findViewById<AppCompatTextView?>(2131297132) ?: missingView(2131297132)
        rootView.findViewById<AppCompatTextView?>(2131297133) ?: missingView(2131297133)
        rootView.findViewById<AppCompatTextView?>(2131297134) ?: missingView(2131297134)
        // Arguments are positional, so swapping two views of the same type would still compile but
        // bind each name to the wrong view.
        binding = ProfileBinding(
            tenDollarButton,
            oneDollarButton,
            fiveDollarButton,
            twentyDollarButton,
            privacyButton,
            aboutButton,
            subscriptionCard,
            rateUsButton,
            animationView,
            btnScreenRecordProfile,
            backButton,
            galleryRecyclerView,
            oneDollarCount,
            oneDollarCountTitle,
            fiveDollarCount,
            fiveDollarCountTitle,
            tenDollarCount,
            tenDollarCountTitle,
            twentyDollarCount,
            twentyDollarCountTitle,
            subscriptionPrice,
            subscriptionPricePerPeriod,
            subscriptionDescription,
            subscriptionNote,
            emptyGalleryView,
            adViewCounter,
            subscriptionTitle,
            lifetimeBadge,
            upgradeBadge,
        )
        adapter = ThumbnailAdapter()

        // Each button gets its own listener carrying a distinct code. twentyDollarButton takes 0
        // rather than 9, so the MainMenuClickListener codes run 0 to 8 with no gap.
        backButton.setOnClickListener(ActionClickListener(this, 0))

        // Every MainMenuClickListener here gets the same context and screen and differs only in
        // its code, so the code alone tells the buttons apart.
        rateUsButton.setOnClickListener(
            MainMenuClickListener(
                1,
                context,
                this
            )
        )

        btnScreenRecordProfile.let {
            // The record button starts hidden. onRecordingStarted shows it and
            // onRecordingStopped hides it afterwards.
            it.visibility = View.GONE
            // Code 2 is the recording button. Its listener is attached now even though the view
            // stays GONE until recording starts.
            it.setOnClickListener(
                MainMenuClickListener(
                    2,
                    context,
                    this
                )
            )
        }

        // Set here, but updateSubscriptionState, called later in init, replaces this listener in
        // every branch.
        subscriptionCard.setOnClickListener(
            MainMenuClickListener(
                3,
                context,
                this
            )
        )

        privacyButton.setOnClickListener(
            MainMenuClickListener(
                4,
                context,
                this
            )
        )

        aboutButton.setOnClickListener(
            MainMenuClickListener(
                5,
                context,
                this
            )
        )

        oneDollarButton.setOnClickListener(
            MainMenuClickListener(
                6,
                context,
                this
            )
        )

        twentyDollarButton.setOnClickListener(
            MainMenuClickListener(
                0,
                context,
                this
            )
        )

        tenDollarButton.setOnClickListener(
            MainMenuClickListener(
                8,
                context,
                this
            )
        )

        fiveDollarButton.setOnClickListener(
            MainMenuClickListener(
                7,
                context,
                this
            )
        )

        // Attached before the items are filled in, so the notify calls below reach a RecyclerView
        // that already has this adapter.
        galleryRecyclerView.adapter = adapter

        // Also shows the ad-view counter without animation, because it calls
        // updateAdViewCounter(false).
        updateDonationCounts()

        // Fixes the card for the products owned at construction; later ownership changes show only
        // once this is called again.
        updateSubscriptionState()

        // TextUtils.isEmpty is true for both null and empty strings, so both are dropped;
        // duplicates are kept.
        val items = arrayListOf<String>()
        for (item in AppContainer.session.getSavedImages()) {
            if (!TextUtils.isEmpty(item)) {
                items.add(item)
            }
        }

        // The old size is read and the removal reported before clear, then the insertion is
        // reported with the new size. With 2 old paths and 5 new ones, that is remove(0, 2)
        // followed by insert(0, 5).
        adapter.items.run {
            val currentSize = size
            adapter.notifyItemRangeRemoved(0, currentSize)
            clear()
            addAll(items)
            adapter.notifyItemRangeInserted(0, size)
        }
        val size = adapter.items.size
        // INVISIBLE, not GONE, keeps both views' space in the layout while swapping which one
        // shows.
        if (size > 0) {
            binding.galleryRecyclerView.visibility = VISIBLE
            binding.emptyGalleryView.visibility = INVISIBLE
        } else {
            binding.galleryRecyclerView.visibility = INVISIBLE
            binding.emptyGalleryView.visibility = VISIBLE
        }

        // The context must be an AppCompatActivity, or this cast throws. It scopes the ViewModel
        // and owns the observer below until this screen is removed.
        val activity = context as AppCompatActivity
        (ViewModelProvider(activity).get(MainViewModel::class.java)).let {
            // The view model comes from the activity's ViewModelProvider, so it is shared with
            // anything else that asks that activity for MainViewModel.
            observe(it.priceState, CallbackAdapter(2, PriceUpdateAction(this, 2)))
        }
    }

    /**
     * Returns Nothing, so the elvis expressions above yield non-null views. getResourceName itself
     * throws Resources.NotFoundException if the id is not a known resource.
     */
    private fun View.missingView(id: Int): Nothing {
        throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
    }

    override fun onRecordingStopped() {
        binding.btnScreenRecordProfile.let {
            ImageUtils.hideView(it)
        }
    }

    /**
     * A fresh blink animation is made on each start, so repeated starts do not share one Animation
     * object.
     */
    override fun onRecordingStarted() {
        val blinkAnimation = ImageUtils.createBlinkAnimation()
        binding.btnScreenRecordProfile.let {
            ImageUtils.showViewWithAnimation(it, blinkAnimation)
        }
    }

    /**
     * Reads the same PREF_DONATE keys that ProfileClickTask bumps when billing is disabled, so
     * renaming a key on one side breaks the count shown.
     */
    fun updateDonationCounts() {
        updateAdViewCounter(false)

        val dollar1Count = AppContainer.session.getInt(0, "PREF_DONATE_1_DOLLAR_COUNT")
        binding.oneDollarCount.text = dollar1Count.toString() + ""
        val dollar5Count = AppContainer.session.getInt(0, "PREF_DONATE_5_DOLLARS_COUNT")
        binding.fiveDollarCount.text = dollar5Count.toString() + ""
        val dollar10Count =
            AppContainer.session.getInt(0, "PREF_DONATE_10_DOLLARS_COUNT")
        binding.tenDollarCount.text = dollar10Count.toString() + ""
        val dollar20Count = AppContainer.session.getInt(0, "PREF_DONATE_20_DOLLARS_COUNT")
        binding.twentyDollarCount.text = dollar20Count.toString() + ""
    }

    /**
     * Reads PREF_AD_VIEW_COUNTER directly from SharedPreferences with a default of 0; the cast of
     * store.value throws if the store holds anything else.
     */
    fun updateAdViewCounter(anim: Boolean) {
        val adViewCounter = (AppContainer.session.store.value as SharedPreferences)
            .getInt("PREF_AD_VIEW_COUNTER", 0).toString()
        if (anim) {
            // Scales both axes from 1 to 0.7 around the view's centre, since type 1 is
            // RELATIVE_TO_SELF and both pivots are 0.5. With 200 ms and one REVERSE repeat, it
            // shrinks for 200 ms and grows back for 200 ms, 400 ms in all.
            ScaleAnimation(
                1f,
                0.7f,
                1f,
                0.7f,
                1,
                0.5f,
                1,
                0.5f
            ).let {
                it.interpolator = LinearInterpolator()
                it.duration = 200
                it.repeatCount = 1
                it.repeatMode = Animation.REVERSE
                // The text is captured now and written in onAnimationRepeat, which fires once when
                // the shrink ends, so the number changes while the view is smallest. A counter
                // change during the animation is not picked up.
                it.setAnimationListener(CounterAnimationListener(this, adViewCounter))
                // The animation runs on animationView while the listener writes the text of
                // adViewCounter.
                binding.animationView.startAnimation(it)
            }
        } else {
            binding.adViewCounter.text = adViewCounter
        }
    }

    /**
     * Copies ownedProducts into a list and tests product ids in a fixed order, so the first match
     * wins. For example, owning both sub_unlimited_yearly and sub_unlimited_weekly shows the
     * yearly card.
     */
    fun updateSubscriptionState() {
        val productIds = ArrayList<String>(AppContainer.session.ownedProducts)
        when {
            productIds.contains("unlimited_one_time") -> {
                binding.subscriptionTitle.setText(R.string.item_unlimited_one_time_product_name)
                binding.subscriptionPrice.setText(R.string.item_unlimited_one_time_product_price)
                binding.subscriptionDescription.setText(R.string.item_unlimited_one_time_product_description)
                // The owned states mark the card selected and clear its click listener, so tapping
                // it starts nothing.
                binding.subscriptionCard.isSelected = true
                binding.subscriptionCard.setOnClickListener(null)
                binding.upgradeBadge.visibility = View.GONE
                // This branch leaves subscriptionNote untouched, so it keeps whatever text it had
                // before.
                binding.lifetimeBadge.visibility = View.VISIBLE
            }

            productIds.contains("sub_unlimited_yearly") -> {
                binding.subscriptionTitle.setText(R.string.item_unlimited_sub_yearly_product_name)
                binding.subscriptionPrice.setText(R.string.item_unlimited_sub_yearly_product_price)
                binding.subscriptionDescription.setText(R.string.item_unlimited_sub_yearly_product_description)
                binding.subscriptionCard.isSelected = true
                binding.subscriptionCard.setOnClickListener(null)
                binding.upgradeBadge.visibility = View.VISIBLE
                binding.lifetimeBadge.visibility = View.GONE
                binding.subscriptionNote.setText(R.string.item_unlimited_sub_yearly_note_description)
            }

            productIds.contains("sub_unlimited_weekly") -> {
                binding.subscriptionTitle.setText(R.string.item_unlimited_sub_weekly_product_name)
                binding.subscriptionPrice.setText(R.string.item_unlimited_sub_weekly_product_price)
                binding.subscriptionDescription.setText(R.string.item_unlimited_sub_weekly_product_description)
                binding.subscriptionCard.isSelected = true
                binding.subscriptionCard.setOnClickListener(null)
                binding.upgradeBadge.visibility = View.VISIBLE
                binding.lifetimeBadge.visibility = View.GONE
                binding.subscriptionNote.setText(R.string.item_unlimited_sub_weekly_note_description)
            }

            else -> {
                binding.subscriptionTitle.setText(R.string.item_ad_free_one_time_product_name)
                binding.subscriptionPrice.setText(R.string.item_ad_free_one_time_product_price)
                binding.subscriptionDescription.setText(R.string.item_ad_free_one_time_product_description)
                // With nothing matched, the card is unselected and clickable again through
                // ActionClickListener code 1, which replaces any listener set earlier.
                binding.subscriptionCard.isSelected = false
                binding.subscriptionCard.setOnClickListener(
                    ActionClickListener(this, 1)
                )
                binding.upgradeBadge.visibility = View.VISIBLE
                binding.lifetimeBadge.visibility = View.GONE
                binding.subscriptionNote.setText(R.string.remove_ads_mini_desc)

            }
        }

    }
    /**
     * ProfileClickTask removes this screen by the same SCREEN_PROFILE string.
     */
    override fun getScreenTag(): String {
        return "SCREEN_PROFILE"
    }

    /**
     * Has the same effect as assigning the public listener field.
     */
    fun setListener(listener: TwoValueHolder) {
        this.listener = listener
    }
}

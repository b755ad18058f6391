/*
 * Builds the premium screen entirely in its constructor: it inflates the layout, looks up its
 * views and packs them into a ScreenPremiumBinding, wires the back image and review rows to
 * SubscriptionClickListener, and observes the selected period and the price state, handing each
 * change to a PriceUpdateAction. It also starts a banner image load sized to half the screen,
 * whose callback fills the binding's image view. Every required lookup throws NullPointerException
 * naming the resource, so construction fails at once if the layout lacks a view.
 */
package app.profile.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import app.banner.AdBannerLoader
import app.banner.AdBannerTask
import viewbind.ViewFinder
import app.databinding.ScreenPremiumBinding
import androidx.lifecycle.ViewModelProvider
import app.tasks.RecorderHolder
import mainui.MainViewModel
import screens.Screen
import platform.Screens
import app.widget.NoOpClickListener
import albetra.core.App

/**
 * Built only from code, with null attributes and -1 as the third Screen argument.
 */
class PremiumScreenView(context: Context) : Screen(context, null, -1) {

    /**
     * Exposed as a plain Java field through JvmField and also assignable through setListener.
     */
    @JvmField
    var listener: RecorderHolder? = null
    val binding: ScreenPremiumBinding
    /**
     * ViewModelProvider with the same activity returns the same PremiumViewModel instance, so each
     * screen built from that activity shares its state.
     */
    val viewModel: PremiumViewModel
    var adLoader: AdBannerLoader? = null

    /**
     * Identifies this screen by a tag string, in the same form as the SCREEN_PROFILE tag passed to
     * removeScreen.
     */
    override fun getScreenTag(): String = "SCREEN_PREMIUM"

    fun setListener(listener: RecorderHolder?) {
        this.listener = listener
    }

    init {
        // The parent is given for layout params but attachToRoot is false, so the view is added
        // explicitly on the next line.
        val view = LayoutInflater.from(context).inflate(2131493043, this, false)
        addView(view)
        // Declared locally so it can capture view and name the missing resource through
        // getResourceName.
        fun missing(id: Int) = NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )
        val layoutReviewTelegram = ViewFinder.find(2131296451, view) as ConstraintLayout?
            ?: throw missing(2131296451)
        val layoutReviewTikTok = ViewFinder.find(2131296452, view) as LinearLayout?
            ?: throw missing(2131296452)
        val layoutReviewYoutube = ViewFinder.find(2131296453, view) as LinearLayout?
            ?: throw missing(2131296453)
        val layoutReviewInstagram = ViewFinder.find(2131296454, view) as LinearLayout?
            ?: throw missing(2131296454)
        // These lookups only verify that the views exist; their results are not stored.
        ViewFinder.find(2131296617, view) as LinearLayout? ?: throw missing(2131296617)
        ViewFinder.find(2131296618, view) as LinearLayout? ?: throw missing(2131296618)
        ViewFinder.find(2131296619, view) as LinearLayout? ?: throw missing(2131296619)
        val frameLayout = ViewFinder.find(2131296620, view) as FrameLayout?
            ?: throw missing(2131296620)
        // Unlike the other lookups, this one has no throw, so a missing guideline is tolerated.
        ViewFinder.find(2131296652, view) as Guideline?
        val imageView = ViewFinder.find(2131296761, view) as AppCompatImageView?
            ?: throw missing(2131296761)
        val imageViewBack = ViewFinder.find(2131296762, view) as AppCompatImageView?
            ?: throw missing(2131296762)
        ViewFinder.find(2131296763, view) as AppCompatImageView? ?: throw missing(2131296763)
        val buyButtonText = ViewFinder.find(2131297120, view) as AppCompatTextView?
            ?: throw missing(2131297120)
        ViewFinder.find(2131297121, view) as AppCompatTextView? ?: throw missing(2131297121)
        val oneTimePrice = ViewFinder.find(2131297122, view) as AppCompatTextView?
            ?: throw missing(2131297122)
        val weekPrice = ViewFinder.find(2131297123, view) as AppCompatTextView?
            ?: throw missing(2131297123)
        val yearPrice = ViewFinder.find(2131297124, view) as AppCompatTextView?
            ?: throw missing(2131297124)

        // The inflated root must be a NestedScrollView or this cast throws ClassCastException; it
        // becomes the binding root.
        val root = view as NestedScrollView
        binding = ScreenPremiumBinding(
            root, layoutReviewTelegram, layoutReviewTikTok, layoutReviewYoutube,
            layoutReviewInstagram, frameLayout, imageView, imageViewBack, buyButtonText,
            oneTimePrice, weekPrice, yearPrice
        )
        // The context must be an AppCompatActivity or this throws ClassCastException. Both view
        // models and both observers are scoped to that activity's lifecycle, the observers until
        // this screen is removed.
        val activity = context as AppCompatActivity
        viewModel = ViewModelProvider(activity).get(PremiumViewModel::class.java)
        root.setOnClickListener(NoOpClickListener(1))
        // The second argument selects the SubscriptionClickListener action: 0 for back, 1 to 4 for the
        // review rows. Keep these in step with that class.
        imageViewBack.setOnClickListener(SubscriptionClickListener(this, 0))
        layoutReviewYoutube.setOnClickListener(SubscriptionClickListener(this, 1))
        layoutReviewInstagram.setOnClickListener(SubscriptionClickListener(this, 2))
        layoutReviewTikTok.setOnClickListener(SubscriptionClickListener(this, 3))
        layoutReviewTelegram.setOnClickListener(SubscriptionClickListener(this, 4))
        // Both observers feed a PriceUpdateAction wrapped in a CallbackAdapter with argument 1:
        // PriceUpdateAction gets 0 for the selected period and 1 for the price state.
        observe(viewModel.selectedPeriod, CallbackAdapter(1, PriceUpdateAction(this, 0)))
        // MainViewModel comes from the same activity provider, so its price state is the instance
        // other screens of that activity see.
        val accountViewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        observe(accountViewModel.priceState, CallbackAdapter(1, PriceUpdateAction(this, 1)))

        // Banner ad
        val oldLoader = adLoader
        if (oldLoader != null) {
            oldLoader.callbacks = null
            oldLoader.items.clear()
        }
        adLoader = null
        val loader = AdBannerLoader(getContext(), App.ioExecutor, App.uiExecutor)
        // Each is half a screen dimension. For example, 1080×2340 gives horizontal 540 and
        // vertical 1170.
        val halfWidth = Screens.screenWidth() / 2
        val halfHeight = Screens.screenHeight() / 2
        // Only the first bitmap is read, matching the single id in imageIds; a null entry leaves
        // the image view empty.
        val callbacks = { bitmaps: List<Bitmap?> -> binding.imageView.setImageBitmap(bitmaps[0]) }
        loader.imageIds = intArrayOf(2131165777)
        loader.callbacks = callbacks
        // Each is half a screen dimension, so the requested banner size tracks the device screen
        // rather than the view's measured size.
        loader.height = halfHeight
        loader.width = halfWidth
        // Every loader field is set before the task is submitted, so the loader is fully
        // configured when AdBannerTask is queued on its executor.
        loader.executor.submit(AdBannerTask(loader))
        adLoader = loader
    }

    companion object {

        const val DEFAULT_VALUE: Int = 0
    }
}

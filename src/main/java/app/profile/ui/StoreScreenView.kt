/*
 * Builds the store screen in one pass. It inflates the layout, looks up each required view, and
 * groups the views into panel bindings under a LayoutBinding. A NullPointerException names the
 * first required view that is absent. It then takes StoreViewModel from the hosting activity,
 * gives every button a StoreClickListener with its own code, and registers observers that route
 * view model changes through StoreStateObserver and StickerPackLabelObserver. binding and
 * viewModel are assigned before any observer is registered, because those observers read both.
 * Last, an AdBannerLoader is queued to decode seven store pictures, which come back to setIcons.
 */
package app.profile.ui

import app.banner.AdBannerLoader
import app.banner.AdBannerTask
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialogs.ImageUtils
import androidx.lifecycle.ViewModelProvider
import app.tasks.RecorderHolder
import mainui.MainViewModel
import albetra.common.widgets.StrokedTextView
import albetra.core.App
import bindings.LayoutBinding
import com.google.android.material.progressindicator.LinearProgressIndicator
import platform.Screens
import holders.FramesBinding
import stickers.StickerPackBinding
import screens.Screen
import viewbind.ViewFinder

/**
 * Application store screen.
 */
class StoreScreenView(
    context: Context
) : Screen(context, null, -1) {
    @JvmField
    var listener: RecorderHolder? = null
    /**
     * Assigned once in init. The observers, setIcons and the recording callbacks all reach the
     * views only through it.
     */
    val binding: LayoutBinding
    /**
     * Scoped to the activity by ViewModelProvider, so other screens of the same activity that ask
     * for StoreViewModel get this same instance and its state.
     */
    val viewModel: StoreViewModel
    var adBannerLoader: AdBannerLoader? = null

    init {
        // Inflated with attachToRoot false and then added by hand, so that root is the inflated
        // view itself rather than this screen.
        val root = LayoutInflater.from(context)
            .inflate(2131493046, this, false)
        addView(root)

        // Builds the exception from the resource name of the id. getResourceName throws
        // Resources.NotFoundException instead if the id is unknown to the resources.
        fun missingView(parent: View, id: Int) =
            NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // A null lookup becomes the missing-view error. A view that exists but has another type
        // throws ClassCastException at the cast instead.
        val screenRecordButton = ViewFinder.find(2131296468, root) as AppCompatImageView?
            ?: throw missingView(root, 2131296468)
        val filtersTabButton = ViewFinder.find(2131296483, root) as LinearLayout?
            ?: throw missingView(root, 2131296483)
        val framesTabButton = ViewFinder.find(2131296484, root) as LinearLayout?
            ?: throw missingView(root, 2131296484)
        val stickersTabButton = ViewFinder.find(2131296485, root) as LinearLayout?
            ?: throw missingView(root, 2131296485)
        val closeButton = ViewFinder.find(2131296486, root) as AppCompatImageView?
            ?: throw missingView(root, 2131296486)

        // Child views below are looked up inside this panel only. That is why id 2131296935 can
        // serve as the progress bar of both the filters panel and the frames panel without
        // clashing.
        val filtersPanel = ViewFinder.find(2131296690, root)
            ?: throw missingView(root, 2131296690)
        val filtersPackButton = ViewFinder.find(2131296476, filtersPanel) as LinearLayout?
            ?: throw missingView(filtersPanel, 2131296476)
        val filtersIcon = ViewFinder.find(2131296765, filtersPanel) as AppCompatImageView?
            ?: throw missingView(filtersPanel, 2131296765)
        val filtersProgress = ViewFinder.find(2131296935, filtersPanel) as LinearProgressIndicator?
            ?: throw missingView(filtersPanel, 2131296935)
        val filtersLabel = ViewFinder.find(2131297140, filtersPanel) as StrokedTextView?
            ?: throw missingView(filtersPanel, 2131297140)
        // The panel cast throws if the filters panel is not a ConstraintLayout.
        val filtersBinding = FramesBinding(filtersPanel as ConstraintLayout, filtersPackButton, filtersIcon, filtersProgress, filtersLabel)

        val framesPanel = ViewFinder.find(2131296691, root)
            ?: throw missingView(root, 2131296691)
        val framesPackButton = ViewFinder.find(2131296477, framesPanel) as LinearLayout?
            ?: throw missingView(framesPanel, 2131296477)
        val framesIcon = ViewFinder.find(2131296766, framesPanel) as AppCompatImageView?
            ?: throw missingView(framesPanel, 2131296766)
        val framesProgress = ViewFinder.find(2131296935, framesPanel) as LinearProgressIndicator?
            ?: throw missingView(framesPanel, 2131296935)
        val framesLabel = ViewFinder.find(2131297141, framesPanel) as StrokedTextView?
            ?: throw missingView(framesPanel, 2131297141)
        val framesRoot = framesPanel as ConstraintLayout
        // Filled through properties rather than a constructor. The frames pack button stays a
        // local and only gets its listener at the end of init.
        val framesBinding = FramesBinding().apply {
            this.root = framesRoot
            this.icon = framesIcon
            this.progress = framesProgress
            this.label = framesLabel
        }

        // Five sticker packs, each needing its own button, icon, progress bar and label. Index n
        // of each group belongs to pack n.
        val stickersPanel = ViewFinder.find(2131296698, root)
            ?: throw missingView(root, 2131296698)
        val stickerPackButton1 = ViewFinder.find(2131296478, stickersPanel) as LinearLayout?
            ?: throw missingView(stickersPanel, 2131296478)
        val stickerPackButton2 = ViewFinder.find(2131296479, stickersPanel) as LinearLayout?
            ?: throw missingView(stickersPanel, 2131296479)
        val stickerPackButton3 = ViewFinder.find(2131296480, stickersPanel) as LinearLayout?
            ?: throw missingView(stickersPanel, 2131296480)
        val stickerPackButton4 = ViewFinder.find(2131296481, stickersPanel) as LinearLayout?
            ?: throw missingView(stickersPanel, 2131296481)
        val stickerPackButton5 = ViewFinder.find(2131296482, stickersPanel) as LinearLayout?
            ?: throw missingView(stickersPanel, 2131296482)
        val stickerPackIcon1 = ViewFinder.find(2131296767, stickersPanel) as AppCompatImageView?
            ?: throw missingView(stickersPanel, 2131296767)
        val stickerPackIcon2 = ViewFinder.find(2131296768, stickersPanel) as AppCompatImageView?
            ?: throw missingView(stickersPanel, 2131296768)
        val stickerPackIcon3 = ViewFinder.find(2131296769, stickersPanel) as AppCompatImageView?
            ?: throw missingView(stickersPanel, 2131296769)
        val stickerPackIcon4 = ViewFinder.find(2131296770, stickersPanel) as AppCompatImageView?
            ?: throw missingView(stickersPanel, 2131296770)
        val stickerPackIcon5 = ViewFinder.find(2131296771, stickersPanel) as AppCompatImageView?
            ?: throw missingView(stickersPanel, 2131296771)
        val stickerPackProgress1 = ViewFinder.find(2131296936, stickersPanel) as LinearProgressIndicator?
            ?: throw missingView(stickersPanel, 2131296936)
        val stickerPackProgress2 = ViewFinder.find(2131296937, stickersPanel) as LinearProgressIndicator?
            ?: throw missingView(stickersPanel, 2131296937)
        val stickerPackProgress3 = ViewFinder.find(2131296938, stickersPanel) as LinearProgressIndicator?
            ?: throw missingView(stickersPanel, 2131296938)
        val stickerPackProgress4 = ViewFinder.find(2131296939, stickersPanel) as LinearProgressIndicator?
            ?: throw missingView(stickersPanel, 2131296939)
        val stickerPackProgress5 = ViewFinder.find(2131296940, stickersPanel) as LinearProgressIndicator?
            ?: throw missingView(stickersPanel, 2131296940)
        // Optional per-pack layouts: looked up, but not required
        ViewFinder.find(2131297034, stickersPanel) as ConstraintLayout?
        ViewFinder.find(2131297035, stickersPanel) as ConstraintLayout?
        ViewFinder.find(2131297036, stickersPanel) as ConstraintLayout?
        ViewFinder.find(2131297037, stickersPanel) as ConstraintLayout?
        ViewFinder.find(2131297038, stickersPanel) as ConstraintLayout?
        val stickerPackLabel1 = ViewFinder.find(2131297142, stickersPanel) as StrokedTextView?
            ?: throw missingView(stickersPanel, 2131297142)
        val stickerPackLabel2 = ViewFinder.find(2131297143, stickersPanel) as StrokedTextView?
            ?: throw missingView(stickersPanel, 2131297143)
        val stickerPackLabel3 = ViewFinder.find(2131297144, stickersPanel) as StrokedTextView?
            ?: throw missingView(stickersPanel, 2131297144)
        val stickerPackLabel4 = ViewFinder.find(2131297145, stickersPanel) as StrokedTextView?
            ?: throw missingView(stickersPanel, 2131297145)
        val stickerPackLabel5 = ViewFinder.find(2131297146, stickersPanel) as StrokedTextView?
            ?: throw missingView(stickersPanel, 2131297146)
        // Arguments are positional: the panel first, then buttons, icons, progress bars and
        // labels, each group in order from 1 to 5. Swapping two arguments silently crosses packs.
        val stickersBinding = StickerPackBinding(
            stickersPanel,
            stickerPackButton1,
            stickerPackButton2,
            stickerPackButton3,
            stickerPackButton4,
            stickerPackButton5,
            stickerPackIcon1,
            stickerPackIcon2,
            stickerPackIcon3,
            stickerPackIcon4,
            stickerPackIcon5,
            stickerPackProgress1,
            stickerPackProgress2,
            stickerPackProgress3,
            stickerPackProgress4,
            stickerPackProgress5,
            stickerPackLabel1,
            stickerPackLabel2,
            stickerPackLabel3,
            stickerPackLabel4,
            stickerPackLabel5
        )
        ViewFinder.find(2131297088, root) as LinearLayout?
            ?: throw missingView(root, 2131297088)

        // The inflated root must be a ConstraintLayout
        root as ConstraintLayout
        val layoutBinding = LayoutBinding()
        layoutBinding.btnScreenRecordStore = screenRecordButton
        layoutBinding.filtersTab = filtersTabButton
        layoutBinding.framesTab = framesTabButton
        layoutBinding.stickersTab = stickersTabButton
        layoutBinding.filtersBinding = filtersBinding
        layoutBinding.framesBinding = framesBinding
        layoutBinding.stickersBinding = stickersBinding
        binding = layoutBinding

        // The context must be an AppCompatActivity, or construction throws. Observers are tied to
        // the activity's lifecycle until this view is removed.
        val activity = context as AppCompatActivity
        // Must run after binding is set, because the observers registered below read
        // owner.binding.
        viewModel = ViewModelProvider(activity).get(StoreViewModel::class.java)
        // Codes 0 to 11 are each used exactly once across this screen's listeners, so each code
        // identifies one control. Here 0 is close, 10 is record, 11 is stickers, 1 is frames and 2
        // is filters. Codes 3 to 9 are set at the end of init.
        closeButton.setOnClickListener(StoreClickListener(this, 0))
        // The record button starts hidden. onRecordingStarted shows it and onRecordingStopped
        // hides it.
        screenRecordButton.visibility = View.GONE
        screenRecordButton.setOnClickListener(StoreClickListener(this, 10))
        stickersTabButton.setOnClickListener(StoreClickListener(this, 11))
        framesTabButton.setOnClickListener(StoreClickListener(this, 1))
        filtersTabButton.setOnClickListener(StoreClickListener(this, 2))

        // Kind 0 shows only the panel of the selected category and marks its tab selected.
        observe(viewModel.selectedCategory, CallbackAdapter(3, StoreStateObserver(this, 0)))
        // Writes the fixed label for purchased sticker packs.
        observe(viewModel.stickerPacks, CallbackAdapter(3, StickerPackLabelObserver(context, this)))
        // Kinds 1 and 2 write the fixed label only on true.
        observe(viewModel.filtersUnlocked, CallbackAdapter(3, StoreStateObserver(this, 1)))
        observe(viewModel.framesUnlocked, CallbackAdapter(3, StoreStateObserver(this, 2)))
        // Prices come from the activity's view model, not the store one. A second provider is
        // built on the same activity for it.
        ViewModelProvider(activity)
            .get(MainViewModel::class.java)
            .priceState
            .let { observe(it, CallbackAdapter(3, StoreStateObserver(this, 3))) }

        val previousLoader = adBannerLoader
        if (previousLoader != null) {
            previousLoader.callbacks = null
            previousLoader.items.clear()
        }
        adBannerLoader = null
        // The loader gets the application IO and UI executors. The task below is queued on
        // loader.executor.
        val loader = AdBannerLoader(
            this.context,
            App.ioExecutor,
            App.uiExecutor
        )
        // Integer division drops the remainder: a 1080×2340 screen gives 540 by 1170, and a width
        // of 1081 also gives 540.
        val halfWidth = Screens.screenWidth() / 2
        val halfHeight = Screens.screenHeight() / 2
        // Receives the decoded pictures. Their order must match imageIds below.
        val callbacks = { bitmaps: List<Bitmap?> -> setIcons(bitmaps) }
        // Order is fixed by setIcons: indexes 0 to 4 go to sticker packs 1 to 5, index 5 to frames
        // and index 6 to filters.
        loader.imageIds = intArrayOf(
            2131165821,
            2131165822,
            2131165823,
            2131165824,
            2131165825,
            2131165820,
            2131165819
        )
        loader.callbacks = callbacks
        loader.height = halfHeight
        loader.width = halfWidth
        // Ids, callbacks and size are all set before the task is queued, because the task is
        // handed the loader itself.
        loader.executor.execute(AdBannerTask(loader))
        adBannerLoader = loader

        // Sticker packs 1 to 5 take codes 3 to 7, the frames pack takes 8 and the filters pack
        // takes 9.
        stickerPackButton1.setOnClickListener(StoreClickListener(this, 3))
        stickerPackButton2.setOnClickListener(StoreClickListener(this, 4))
        stickerPackButton3.setOnClickListener(StoreClickListener(this, 5))
        stickerPackButton4.setOnClickListener(StoreClickListener(this, 6))
        stickerPackButton5.setOnClickListener(StoreClickListener(this, 7))
        framesPackButton.setOnClickListener(StoreClickListener(this, 8))
        filtersPackButton.setOnClickListener(StoreClickListener(this, 9))
    }

    /**
     * Sets the listener for store events.
     */
    fun setListener(listener: RecorderHolder?) {
        this.listener = listener
    }

    /**
     * Shows the screen-record store button with a blink animation.
     */
    override fun onRecordingStarted() {
        val blinkAnimation = ImageUtils.createBlinkAnimation()
        // The button was set to GONE in init, so it appears only while a recording is running.
        ImageUtils.showViewWithAnimation(binding.btnScreenRecordStore, blinkAnimation)
    }

    /**
     * Hides the screen-record store button.
     */
    override fun onRecordingStopped() {
        ImageUtils.hideView(binding.btnScreenRecordStore)
    }

    /**
     * Returns the screen tag.
     */
    override fun getScreenTag(): String = "SCREEN_STORE"

    /**
     * Selects the given store category in the view model.
     */
    fun selectCategory(category: StoreCategory) {
        // The change reaches the view through the kind 0 observer registered in init.
        viewModel.selectedCategory.value = category
    }

    /** The decoded store pictures, in imageIds order: sticker packs 1 to 5, frames, filters. */
    private fun setIcons(bitmaps: List<Bitmap?>) {
        // bitmaps must hold at least seven entries, or indexing throws IndexOutOfBoundsException.
        // A null entry clears that icon. For example, bitmaps[5] goes to the frames icon.
        val stickers = binding.stickersBinding
        listOf(stickers.icon1, stickers.icon2, stickers.icon3, stickers.icon4, stickers.icon5,
            binding.framesBinding.icon, binding.filtersBinding.icon)
            .forEachIndexed { i, icon -> icon.setImageBitmap(bitmaps[i]) }
    }
}

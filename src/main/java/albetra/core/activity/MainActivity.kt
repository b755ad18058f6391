/*
 * Runs the app's single activity. onCreate builds the whole view tree by hand, then restores or
 * loads a list of ImagePart slots that the user fills with images or colours. After each change
 * the list is saved to the session store and a fresh preview is rendered. Overlay screens are
 * views attached to one FrameLayout and found by string tag. showScreen swaps them and the *From
 * fields record where to return, while each new overlay reads the recording state from the
 * selected flag of the toolbar record button. Background renders, slot saves and gallery loading
 * are each held in one field and detached before replacement or destruction. onSaveInstanceState
 * and onCreate must agree on every EXTRA_ key.
 */
package albetra.core.activity

import ads.AdController
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaPlayer
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import albetra.core.App
import albetra.core.R
import albetra.core.model.ImagePart
import albetra.image_editor.filters.model.FilterType
import albetra.image_editor.model.StickerPack
import albetra.image_editor.nativelib.FiltersNative
import albetra.image_editor.widget.CropSelector
import albetra.image_editor.widget.FilterSettings
import albetra.image_editor.widget.ImageEditorSettings
import albetra.image_editor.widget.filter_picker.FilterPicker
import albetra.image_editor.widget.frames_picker.FramesPicker
import albetra.image_editor.widget.image_editor.ImageEditor
import albetra.image_editor.widget.image_editor.ImageViewTouch
import albetra.image_editor.widget.sticker_picker.StickerPicker
import albetra.utils.cropper.CropImageOptions
import banner.AdSupport
import app.billing.BillingManager
import app.gallery.ui.ImageAdapter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import bindings.TripleBinding
import bridges.EditorBridge
import cache.BitmapCache
import collections.EmptyValues
import app.holder.FourValueHolder
import app.holder.TwoValueHolder
import compat.BundleHelper
import app.cropper.CropImageView as CropView
import content.ContentBinding
import app.data.AppContainer
import editing.EditorTask
import engine.FilterEngine
import gpu.GpuFilter
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar
import io.github.japskiddin.screenrecorder.`ScreenRecorder$receiver$1`
import io.github.japskiddin.screenrecorder.ScreenRecorderService
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import json.ListParser
import layouts.SixBinding
import mainui.BackCallback
import mainui.ChoiceAction
import app.tasks.ClickHandler
import mainui.ColorListener
import app.tasks.RecorderHolder
import app.tasks.ActivityHolder
import app.tasks.MainActivityTask
import mainui.MainViewModel
import app.tasks.MainActivityCallback
import mainui.TouchRippleTask
import modes.ModeRunnable
import multi.MultiBinding
import panels.PanelBinding
import pickers.FilterPickerListener
import platform.Permissions
import platform.Screens
import products.DefaultPrices
import recorder.RecorderController
import res.DrawableLoader
import app.profile.ui.CropImageUri as CropRequest
import app.profile.ui.CropScreenView as CropScreen
import app.profile.ui.GalleryScreenView
import app.profile.ui.PremiumScreenView as PremiumScreen
import app.profile.ui.ProfileView as ProfileScreen
import screens.Screen
import app.profile.ui.SettingsScreen
import app.profile.ui.StoreScreenView as StoreScreen
import albetra.core.types.Screen as ScreenType
import controllers.SettingsController
import gallery.SaveGalleryTask
import tasks.PreviewRenderer
import tasks.SaveRunnable
import tasks.SlotSaveTask
import toast.ToastHelper
import unlocks.UnlockState
import app.dialogs.DismissRunClickListener
import app.dialogs.DismissRunListener
import app.dialogs.AlertDialogHolder
import app.dialogs.ActionClickListener
import util.ImageFiles
import app.dialogs.MediaDismissListener
import app.dialogs.ImageUtils
import viewbind.ViewFinder

/**
 * Every ActivityResultLauncher below is registered in a field initializer, so registration happens
 * during construction, before the activity reaches STARTED, as registerForActivityResult requires.
 */
class MainActivity : AppCompatActivity() {

    /**
     * The six slots are fixed in onCreate: first the root, second the bottom panel, third the
     * editor group, fourth the main content, fifth the loading overlay, sixth the FrameLayout that
     * holds overlay screens. The field is set to null at the end of onDestroy, so any later
     * binding!! throws.
     */
    @JvmField var binding: SixBinding? = null
    @JvmField var pendingVideoPath: String? = null
    /**
     * Created in onCreate. Its BillingClient is built and connected in onResume and ended and
     * cleared in onDestroy.
     */
    @JvmField var billingManager: BillingManager? = null
    /**
     * Sized in onCreate to one eighth of the memory class. Both image adapters share it, and
     * onDestroy evicts it.
     */
    @JvmField var bitmapCache: BitmapCache? = null
    lateinit var adController: AdController
    /**
     * The recorder's listener is recorderListener while the activity lives and is set to null in
     * onDestroy.
     */
    @JvmField var screenRecorder: RecorderController? = null
    /**
     * At most one save task is attached at a time. cancelSaveTask detaches the previous one before
     * a new one is stored.
     */
    @JvmField var saveTask: SlotSaveTask? = null
    /**
     * Holds the background loader of the saved gallery list. A new loader replaces it only after
     * the old one's callback and activity reference are cleared.
     */
    @JvmField var imageListLoader: FourValueHolder? = null
    /**
     * Shows one preview per category, in App.categories order, so an adapter position equals a
     * category index.
     */
    @JvmField var previewAdapter: ImageAdapter? = null
    /**
     * Lists the options of the selected category, always led by "delete" and "color", plus "image
     * background" for category 0. See refreshOptionsList.
     */
    @JvmField var itemAdapter: ImageAdapter? = null
    @JvmField var viewModel: MainViewModel? = null
    /**
     * Time of the last ACTION_DOWN. An ACTION_UP less than 200 ms later counts as a short tap in
     * dispatchTouchEvent.
     */
    @JvmField var lastTouchTime: Long = 0L
    /**
     * Index into App.categories of the selected category. It is saved as EXTRA_CATEGORY_LIST_POS
     * and is also the starting index that applyColorToSelection shifts past skipped positions.
     */
    @JvmField var categoryPosition = 0
    @JvmField var debugTapCount = 0
    /**
     * A ScreenType value. showScreen and setScreenPanelVisibility read it to decide which overlay
     * to remove and which panel to toggle.
     */
    @JvmField var currentScreen = ScreenType.MAIN
    /**
     * Each *From field holds the screen to return to when that screen is left. Where the return is
     * handled (leaveEditor, leavePremium), the field is reset to MAIN afterwards. All five are
     * saved and restored with the instance state.
     */
    @JvmField var premiumFrom = ScreenType.MAIN
    @JvmField var profileFrom = ScreenType.MAIN
    @JvmField var storeFrom = ScreenType.MAIN
    @JvmField var editorFrom = ScreenType.MAIN
    @JvmField var cropFrom = ScreenType.MAIN
    @JvmField var pendingStorageAction = -1
    /**
     * When true, the next onResume clears PREF_LOCKED_ITEM_RATING, shows the rating dialog and
     * resets this flag, so the dialog appears once.
     */
    @JvmField var ratingPending = false
    /**
     * Both flags only travel through onSaveInstanceState and onCreate here.
     */
    @JvmField var openGalleryAfterAd = false
    @JvmField var openSettingsAfterAd = false
    /**
     * Set by showPurchaseDialog. If still true when addGallerySlots finishes, runCurrentAction is
     * posted again 100 ms later.
     */
    @JvmField var pendingRetry = false
    /**
     * Slot list indexed by part number minus one. Names such as "4.1_5.1.png" tie slot 4 (index 3)
     * to a linked slot 5 (index 4) named after the underscore, "5.1.png". Every editing method
     * parses names this way.
     */
    @JvmField val selectedParts = ArrayList<ImagePart>()
    @JvmField var pendingSavedImageName: String? = null
    /**
     * The render whose result is currently wanted. renderPreview cancels it and replaces it, so
     * only the newest render reports back.
     */
    @JvmField var previewRenderer: PreviewRenderer? = null
    @JvmField var editorImageRenderer: PreviewRenderer? = null
    /**
     * Added to onBackPressedDispatcher in onCreate with this activity as lifecycle owner.
     */
    @JvmField val backPressCallback = BackCallback(this)

    /**
     * Each MainActivityCallback gets a code that selects its handler. Screen capture uses 3, the
     * notification permission 4, the two folder trees 5 and 6, camera 8 and storage permission 0.
     */
    @JvmField val screenCaptureLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 3)::onActivityResult)
    @JvmField val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityCallback(this, 4)::onActivityResult)
    @JvmField val videoFolderLauncher: ActivityResultLauncher<Uri?> =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), MainActivityCallback(this, 5)::onActivityResult)
    @JvmField val imageFolderLauncher: ActivityResultLauncher<Uri?> =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), MainActivityCallback(this, 6)::onActivityResult)
    @JvmField val pickImageLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument(), MainActivityCallback(this, 7)::onActivityResult)
    /**
     * Uses the same code 7 as pickImageLauncher, so an image chosen through either picker follows
     * one result path.
     */
    @JvmField val pickImageFallbackLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent(), MainActivityCallback(this, 7)::onActivityResult)
    @JvmField val cameraLauncher: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture(), MainActivityCallback(this, 8)::onActivityResult)
    @JvmField val storagePermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityCallback(this, 0)::onActivityResult)

    /**
     * Handed to AdController in onCreate. When AdSupport is disabled it is cleared there at once.
     */
    @JvmField val adListener = ActivityHolder(this, 2)
    /**
     * Assigned as the screen recorder's listener in onCreate.
     */
    @JvmField val recorderListener = RecorderHolder(this, 2)

    /**
     * Callable from any thread, because both messages are posted with runOnUiThread. The reward
     * message appears only on the call that first switches premium on, and PREF_PREMIUM_ACTIVE
     * persists the flag. The premium-active message appears on every call.
     */
    fun unlockPremium() {
        val holder = AppContainer.session
        if (!holder.premium) {
            val data = holder
            data.premium = true
            data.store.putBoolean("PREF_PREMIUM_ACTIVE", true)
            runOnUiThread(MainActivityTask(this, MainActivityTask.SHOW_REWARD_MESSAGE))
        }
        runOnUiThread(MainActivityTask(this, MainActivityTask.SHOW_PREMIUM_ACTIVE))
    }

    /**
     * pendingRetry records whether the caller wants its action rerun once slots are added. A
     * premium session gets two slots at once through addGallerySlots. Otherwise a dialog offers
     * watching an ad or opening premium. Nothing is shown while the activity is finishing.
     */
    fun showPurchaseDialog(fromFreeItem: Boolean) {
        pendingRetry = fromFreeItem
        if (AppContainer.session.premium) {
            addGallerySlots()
        } else {
            val firstAction = MainActivityTask(this, MainActivityTask.WATCH_AD_FOR_SLOTS)
            val secondAction = MainActivityTask(this, MainActivityTask.OPEN_PREMIUM_FROM_GALLERY)
            if (!isFinishing) {
                // Inflated with no parent and attached later through the dialog builder. Every
                // required child is looked up, and a missing one throws an NPE naming its
                // resource.
                val dialogView = LayoutInflater.from(this).inflate(2131492925, null, false)
                val firstButton = ViewFinder.find(2131296406, dialogView) as ConstraintLayout?
                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296406))
                val secondButton = ViewFinder.find(2131296415, dialogView) as FrameLayout?
                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296415))
                if (ViewFinder.find(2131296711, dialogView) as AppCompatImageView? == null) {
                    throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296711))
                }
                val closeButton = ViewFinder.find(2131296712, dialogView) as AppCompatImageView?
                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296712))
                if (ViewFinder.find(2131296724, dialogView) as AppCompatImageView? == null) {
                    throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296724))
                }
                // The cast requires the dialog layout's root to be a FrameLayout. Any other root
                // throws ClassCastException.
                val layout = dialogView as FrameLayout
                val builder = AlertDialog.Builder(this).setView(layout)
                val dialog = AlertDialogHolder.show(this, builder)
                // Each button dismisses the dialog before running its task. The view in
                // secondButton runs WATCH_AD_FOR_SLOTS and the one in firstButton runs
                // OPEN_PREMIUM_FROM_GALLERY.
                closeButton.setOnClickListener(ActionClickListener(dialog, 0))
                secondButton.setOnClickListener(DismissRunClickListener(dialog, firstAction, 0))
                firstButton.setOnClickListener(DismissRunClickListener(dialog, secondAction, 1))
            }
        }
    }

    /**
     * Cancelled is set, the callback dropped and the queue cleared, so a render still running
     * finishes without delivering to this activity. Safe to call when nothing is running.
     */
    fun cancelRenderTask() {
        val task = previewRenderer ?: return
        task.cancelled = true
        task.callback = null
        task.queue.clear()
        previewRenderer = null
    }

    /**
     * Only the callback and the weak activity reference are cleared here. Nothing is removed from
     * the executor, so a running save completes without reporting back.
     */
    fun cancelSaveTask() {
        val task = saveTask
        if (task != null) {
            task.callback = null
            task.activityRef.clear()
            saveTask = null
        }
    }

    /**
     * Colours the part that belongs to the selected category and, through its name, its linked
     * partner. Nothing happens on an empty list, a null part or a part with no image.
     */
    fun applyColorToSelection(color: Int) {
        val list = selectedParts
        if (list.isEmpty()) return
        var index = categoryPosition
        val skippedPositions = App.skippedPositions
        // Skip positions that have no own part in the saved list
        if (!skippedPositions.isEmpty() && index >= skippedPositions[0]) {
            for (position in skippedPositions) {
                if (index >= position) index++
            }
        }
        try {
            val part: ImagePart? = list[index]
            if (part == null || part.imageName == null) return
            part.setColor(color)
            // For "4.1_5.1.png" the text after the underscore is "5.1.png", its number is 5, and
            // index 4 gets the same colour.
            if (part.imageName!!.contains("_")) {
                val code = part.imageName!!.substring(part.imageName!!.indexOf("_") + 1)
                list[code.substring(0, code.indexOf(".")).toInt() - 1].setColor(color)
            }
        } catch (e: Exception) {
            return
        }
        // Saving and rendering happen only after both colour changes succeeded.
        AppContainer.session.saveParts(list)
        renderPreview()
    }

    /**
     * Pushes the editor's sticker packs and the filter and frame unlock flags into the store
     * screen's view model. Nothing happens unless a StoreScreen is attached, so showScreen calls
     * it only after attaching one.
     */
    fun syncStoreSettings() {
        val editorSettings = (binding!!.third as FourValueHolder).e as ImageEditorSettings
        val filtersUnlocked = UnlockState.get((editorSettings.binding.second as FilterPicker).context).filtersUnlocked
        val framesUnlocked = UnlockState.get((editorSettings.binding.fourth as FramesPicker).context).framesUnlocked
        val store = findScreen("SCREEN_STORE")
        if (store is StoreScreen) {
            val stickerPacks: List<StickerPack> = editorSettings.stickerPacks
            val storeViewModel = store.viewModel
            storeViewModel.stickerPacks.value = stickerPacks
            storeViewModel.filtersUnlocked.value = filtersUnlocked
            storeViewModel.framesUnlocked.value = framesUnlocked
        }
    }

    /**
     * Clearing isSelected matters beyond the icon: screens opened later read this flag to decide
     * between onRecordingStarted and onRecordingStopped. Each overlay is notified by tag, and
     * absent ones are skipped.
     */
    fun showRecordingStopped() {
        val recordButton = (binding!!.fourth as ContentBinding).toolbar.fifth as AppCompatImageView
        recordButton.setImageDrawable(DrawableLoader.getDrawable(resources, 2131165532, theme))
        recordButton.clearAnimation()
        recordButton.isSelected = false
        ImageUtils.hideView((binding!!.third as FourValueHolder).d as AppCompatImageView)
        findScreen("SCREEN_SETTINGS")?.onRecordingStopped()
        findScreen("SCREEN_PROFILE")?.onRecordingStopped()
        findScreen("SCREEN_STORE")?.onRecordingStopped()
        findScreen("SCREEN_CROP")?.onRecordingStopped()
        findScreen("SCREEN_GALLERY")?.onRecordingStopped()
    }

    /**
     * One blink animation instance drives both the toolbar button and the editor's indicator, so
     * the two blink together.
     */
    fun showRecordingStarted() {
        val animation = ImageUtils.createBlinkAnimation()
        val recordButton = (binding!!.fourth as ContentBinding).toolbar.fifth as AppCompatImageView
        recordButton.setImageDrawable(DrawableLoader.getDrawable(resources, 2131165550, theme))
        recordButton.startAnimation(animation)
        recordButton.isSelected = true
        ImageUtils.showViewWithAnimation((binding!!.third as FourValueHolder).d as AppCompatImageView, animation)
        findScreen("SCREEN_SETTINGS")?.onRecordingStarted()
        findScreen("SCREEN_PROFILE")?.onRecordingStarted()
        findScreen("SCREEN_STORE")?.onRecordingStarted()
        findScreen("SCREEN_CROP")?.onRecordingStarted()
        findScreen("SCREEN_GALLERY")?.onRecordingStarted()
    }

    /**
     * For category 0 with items [a, b] the list becomes ["delete", "color", "image background", a,
     * b]. Other categories get ["delete", "color", a, b].
     */
    fun refreshOptionsList() {
        val options = ArrayList<String>(App.categories[categoryPosition].items)
        options.add(0, "delete")
        options.add(1, "color")
        if (categoryPosition == 0) {
            options.add(2, "image background")
        }
        val adapter = itemAdapter!!
        val adapterList = adapter.items
        // Removal is announced with the old size before clearing, and insertion with the new size
        // after filling. The adapter is never told about a range it does not hold.
        adapter.notifyItemRangeRemoved(0, adapterList.size)
        adapter.selectedPosition = -1
        adapterList.clear()
        adapterList.addAll(options)
        adapter.notifyItemRangeInserted(0, adapterList.size)
    }

    /**
     * Searches the overlay container's subtree by tag and returns null when absent. A tagged view
     * that is not a Screen makes the cast throw.
     */
    fun findScreen(screenTag: String): Screen? {
        return (binding!!.sixth as FrameLayout).findViewWithTag<View>(screenTag) as Screen?
    }

    /**
     * Rebuilds the slot list from scratch. Every category item ending in ".1.png" becomes a part,
     * and a name with an underscore also adds its linked part. For example "4.1_5.1.png" adds that
     * part and "5.1.png". The list is reordered and padded by ImageUtils, then saved.
     */
    fun loadPartsFromItems() {
        val list = selectedParts
        list.clear()
        for (category in App.categories) {
            for (item in category.items) {
                if (item.endsWith(".1.png")) {
                    list.add(ImagePart(item))
                    if (item.contains("_")) {
                        val code = item.substring(item.indexOf("_") + 1)
                        list.add(ImagePart(code))
                    }
                }
            }
        }
        ImageUtils.moveSavedToFront(list)
        ImageUtils.fillMissingParts(list)
        AppContainer.session.saveParts(list)
    }

    /**
     * Removing any existing gallery first keeps at most one view with this tag. The new screen
     * copies the current recording state from the record button.
     */
    fun openGalleryScreen() {
        removeScreen("SCREEN_GALLERY")
        val gallery = GalleryScreenView(this)
        gallery.attachTo(binding!!.sixth as FrameLayout)
        gallery.setListener(ActivityHolder(this, 6))
        if (((binding!!.fourth as ContentBinding).toolbar.fifth as AppCompatImageView).isSelected) {
            gallery.onRecordingStarted()
        } else {
            gallery.onRecordingStopped()
        }
    }

    /**
     * Unlike the other overlays, the premium screen is not told the recording state.
     */
    fun openPremiumScreen() {
        removeScreen("SCREEN_PREMIUM")
        val premiumScreen = PremiumScreen(this)
        premiumScreen.attachTo(binding!!.sixth as FrameLayout)
        premiumScreen.setListener(RecorderHolder(this, 5))
    }

    fun openProfileScreen() {
        removeScreen("SCREEN_PROFILE")
        val profileScreen = ProfileScreen(this)
        profileScreen.attachTo(binding!!.sixth as FrameLayout)
        profileScreen.setListener(TwoValueHolder(this, profileScreen))
        if (((binding!!.fourth as ContentBinding).toolbar.fifth as AppCompatImageView).isSelected) {
            profileScreen.onRecordingStarted()
        } else {
            profileScreen.onRecordingStopped()
        }
    }

    /**
     * Panels are reset before the previous screen is shown, so the editor is empty the next time
     * it opens.
     */
    fun leaveEditor() {
        resetEditorPanels()
        showScreen(editorFrom)
        editorFrom = ScreenType.MAIN
    }

    /**
     * The premium view is removed before showScreen runs. If premiumFrom was PROFILE, showScreen
     * already built a profile view, and openProfileScreen removes it by tag before building it
     * again, so one profile view remains.
     */
    fun leavePremium() {
        removeScreen("SCREEN_PREMIUM")
        showScreen(premiumFrom)
        premiumFrom = ScreenType.MAIN
        if (currentScreen == ScreenType.PROFILE) {
            openProfileScreen()
        }
    }

    /**
     * With no slots at all, or no free slot (findFreeSlot returns -1), the purchase dialog opens
     * with retry requested. On MAIN the selected parts are saved to the free slot. On EDITOR the
     * editor's bitmap is saved instead. Other screens do nothing.
     */
    fun runCurrentAction() {
        val holder = AppContainer.session
        if (holder.slots.isEmpty()) {
            showPurchaseDialog(true)
        } else {
            val screen = currentScreen
            if (screen == ScreenType.MAIN) {
                val slot = holder.findFreeSlot()
                if (slot == -1) {
                    showPurchaseDialog(true)
                } else {
                    runSaveTask(slot)
                }
            } else if (screen == ScreenType.EDITOR) {
                val slot = holder.findFreeSlot()
                if (slot == -1) {
                    showPurchaseDialog(true)
                } else {
                    // This branch repeats runSaveTask with a bitmap instead of parts, SaveRunnable
                    // mode 1 instead of 0, and a different callback.
                    val mainBitmap = ((binding!!.third as FourValueHolder).f as ImageEditor).mainBitmap
                    cancelSaveTask()
                    val task = SlotSaveTask(this, App.ioExecutor, App.uiExecutor)
                    saveTask = task
                    val callback = RecorderHolder(this, 4)
                    task.slot = slot
                    task.bitmap = mainBitmap
                    task.callback = callback
                    task.executor.execute(SaveRunnable(task, 1))
                }
            }
        }
    }

    /**
     * Stopping goes straight to the service and updates the UI at once. Starting on API 33 or
     * later first needs POST_NOTIFICATIONS; if that is not granted, the permission request's
     * result arrives at callback code 4 instead of capture starting here.
     */
    fun toggleScreenRecording() {
        if (screenRecorder!!.isRecording()) {
            val recorder = screenRecorder!!
            val context = recorder.context as Context
            context.stopService(Intent(context, ScreenRecorderService::class.java))
            showRecordingStopped()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (Permissions.check(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                requestScreenCapture()
            } else {
                permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            }
        } else {
            requestScreenCapture()
        }
    }

    /**
     * The camera writes into a file created beforehand and shared through FileProvider. If no file
     * can be created a toast is shown and the camera is not launched. FileProvider throws
     * IllegalArgumentException when the file lies outside its configured paths, and
     * ActivityNotFoundException means no camera app answered.
     */
    fun takePhoto() {
        try {
            val file = ImageFiles.createCameraFile(this)
            if (file == null) {
                Toast.makeText(applicationContext, 2131820689, Toast.LENGTH_SHORT).show()
                return
            }
            val uriForFile = FileProvider.getUriForFile(this, "albetra.rapsuperstar.avatarsmaker.provider", file)
            cameraLauncher.launch(uriForFile)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.show(this, 2131820674, Toast.LENGTH_SHORT)
        }
    }

    /**
     * OpenDocument is tried first. If no app handles it, GetContent is tried, and only when both
     * fail is a toast shown. Either picker's result reaches callback code 7.
     */
    fun pickImage() {
        try {
            pickImageLauncher.launch(arrayOf("image/*"))
        } catch (e: ActivityNotFoundException) {
            try {
                pickImageFallbackLauncher.launch("image/*")
            } catch (e2: ActivityNotFoundException) {
                ToastHelper.show(this, 2131820674, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Both result bounds use one value: in portrait each is Screens.screenWidth(), otherwise each
     * is Screens.screenHeight(). With a 1080 px width in portrait, the result is capped at 1080 by
     * 1080. cropFrom is taken before showScreen changes currentScreen.
     */
    fun startCrop(sourceUri: Uri?, aspectX: Int, aspectY: Int, outputUri: Uri?, cornersRounded: Boolean) {
        val orientation = resources.configuration.orientation
        val options = CropImageOptions()
        options.aspectRatioX = aspectX
        options.aspectRatioY = aspectY
        options.fixAspectRatio = true
        if (outputUri != null) options.customOutputUri = outputUri
        options.maxResultWidth = if (orientation == Configuration.ORIENTATION_PORTRAIT) Screens.screenWidth() else Screens.screenHeight()
        options.maxResultHeight = if (orientation == Configuration.ORIENTATION_PORTRAIT) Screens.screenWidth() else Screens.screenHeight()
        options.cornersRounded = cornersRounded
        cropFrom = currentScreen
        showScreen(ScreenType.CROP)
        val cropScreen = findScreen("SCREEN_CROP")
        if (cropScreen is CropScreen) {
            val cropViewModel = cropScreen.viewModel
            // Setting both values back first makes the new request register as a change even when
            // it equals the previous one.
            cropViewModel.cropRequest.value = null
            cropViewModel.cornersRounded.value = false
            cropViewModel.cropRequest.value = CropRequest(sourceUri, options)
            cropViewModel.cornersRounded.value = cornersRounded
        }
    }

    /**
     * API 23 and later use the typed getSystemService. Older versions look the service up by name.
     * The capture consent result arrives at callback code 3.
     */
    fun requestScreenCapture() {
        val projectionManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applicationContext.getSystemService(MediaProjectionManager::class.java)!!
        } else {
            applicationContext.getSystemService("media_projection") as MediaProjectionManager
        }
        screenCaptureLauncher.launch(projectionManager.createScreenCaptureIntent())
    }

    /**
     * Never consumes an event: super always runs, so the tap feedback is purely visual.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            lastTouchTime = System.currentTimeMillis()
        } else if (event.action == MotionEvent.ACTION_UP && System.currentTimeMillis() - lastTouchTime < 200L) {
            // A short tap spawns a feedback view at the touch point
            val x = event.x.toInt()
            val y = event.y.toInt()
            // The 70 dp view is added invisible and positioned by TouchRippleTask in a post, after
            // it has been attached. An OutOfMemoryError while creating it is swallowed so a tap
            // cannot crash the activity.
            try {
                val view = ImageView(this)
                view.visibility = View.INVISIBLE
                view.id = View.generateViewId()
                view.layoutParams = FrameLayout.LayoutParams(Screens.dpToPx(70), Screens.dpToPx(70))
                view.setBackgroundResource(2131165343)
                (binding!!.sixth as FrameLayout).addView(view)
                view.post(TouchRippleTask(this, view, x, y))
            } catch (e: OutOfMemoryError) {
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Copies a saved image into the cache file "wallpaper.png" and opens a 16:9 crop with rounded
     * corners on the copy. Each failure (file not creatable, saved image missing, copy error)
     * shows the same toast and returns before cropping.
     */
    fun openWallpaperCrop(imageName: String) {
        val file = File(cacheDir, "wallpaper.png")
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    Toast.makeText(applicationContext, 2131820687, Toast.LENGTH_LONG).show()
                    return
                }
            } catch (e: IOException) {
                ToastHelper.show(this, 2131820687, Toast.LENGTH_LONG)
                return
            }
        }
        val savedFile = ImageFiles.getSavedImage(this, imageName)
        if (!savedFile.exists()) {
            ToastHelper.show(this, 2131820687, Toast.LENGTH_LONG)
            return
        }
        val sourcePath = savedFile.absolutePath
        val targetPath = file.absolutePath
        try {
            // FileOutputStream truncates any earlier copy. Below API 29 the bytes go through a 1
            // KB buffer until read returns -1. From API 29 on, android.os.FileUtils.copy does the
            // same.
            FileInputStream(sourcePath).use { input ->
                FileOutputStream(targetPath).use { output ->
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        val buffer = ByteArray(1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                        }
                    } else {
                        android.os.FileUtils.copy(input, output)
                    }
                }
            }
        } catch (e: IOException) {
            ToastHelper.show(this, 2131820687, Toast.LENGTH_LONG)
            return
        }
        startCrop(Uri.fromFile(file), 16, 9, null, true)
    }

    /**
     * Does nothing when no view carries the tag. Both branches remove the found view from the
     * overlay container.
     */
    fun removeScreen(screenTag: String) {
        val view = (binding!!.sixth as FrameLayout).findViewWithTag<View>(screenTag) ?: return
        if (view is Screen) {
            val parent: ViewGroup = binding!!.sixth as FrameLayout
            parent.removeView(view)
        } else {
            (binding!!.sixth as FrameLayout).removeView(view)
        }
    }

    /**
     * Returns every editor panel to its start state: editor reset, first filter selected and the
     * picker hidden, stickers emptied, frames hidden, filter settings emptied, crop selector
     * deselected. leaveEditor runs it before leaving the editor.
     */
    fun resetEditorPanels() {
        ((binding!!.third as FourValueHolder).f as ImageEditor).reset()
        val settings = (binding!!.third as FourValueHolder).e as ImageEditorSettings
        val filterPicker = settings.binding.second as FilterPicker
        filterPicker.adapter.select(0)
        filterPicker.hide()
        val stickerPicker = settings.binding.fifth as StickerPicker
        stickerPicker.showPacks(false)
        val stickerAdapter = stickerPicker.adapter
        val stickerItems = stickerAdapter.items
        // The removal is announced with the size before clearing, as in refreshOptionsList.
        stickerAdapter.notifyItemRangeRemoved(0, stickerItems.size)
        stickerItems.clear()
        stickerPicker.visibility = View.GONE
        stickerPicker.currentPack = null
        (settings.binding.fourth as FramesPicker).hide()
        val filterSettings = settings.binding.third as FilterSettings
        filterSettings.visibility = View.GONE
        filterSettings.binding.container.removeAllViews()
        val cropSelector = settings.binding.first as CropSelector
        cropSelector.visibility = View.GONE
        val selectedView = cropSelector.selectedView
        if (selectedView != null) {
            selectedView.isSelected = false
        }
        cropSelector.selectedView = null
    }

    /**
     * Adds two empty gallery slots after the highest key. If the last key is 5, keys 6 and 7 get
     * "". lastKey throws on an empty map, so initSlots must fill the same map object read above.
     */
    fun addGallerySlots() {
        val data = AppContainer.session
        val slots = data.slots
        if (slots.isEmpty()) {
            data.initSlots()
        }
        val lastKey = slots.lastKey()
        slots[lastKey + 1] = ""
        slots[lastKey + 2] = ""
        data.saveSlots()
        val gallery = findScreen("SCREEN_GALLERY")
        if (gallery is GalleryScreenView) {
            val adapter = gallery.adapter
            val items = adapter.items
            // The gallery list ends with one null entry. It is removed, two "" items are appended,
            // and a null is appended again, so that trailing entry stays last.
            items.removeAt(items.size - 1)
            adapter.notifyItemRemoved(items.size)
            for (i in 0 until 2) {
                items.add("")
                adapter.notifyItemInserted(items.size - 1)
            }
            items.add(null)
            adapter.notifyItemInserted(items.size - 1)
        }
        // The 100 ms delay lets the slot changes above settle before runCurrentAction looks for a
        // free slot.
        if (pendingRetry) {
            Handler(Looper.getMainLooper()).postDelayed(MainActivityTask(this, MainActivityTask.RETRY_CURRENT_ACTION), 100L)
        }
    }

    /**
     * The dialog, its star animation and an optional sound (PREF_PLAY_SOUNDS, on by default)
     * appear only when not finishing. MediaDismissListener receives the player, which is null when
     * sounds are off.
     */
    fun showRatingDialog() {
        val finishing = isFinishing
        val holder = AppContainer.session
        if (!finishing) {
            val inflater = LayoutInflater.from(this)
            var mediaPlayer: MediaPlayer? = null
            val dialogView = inflater.inflate(2131492928, null, false)
            val starView = ViewFinder.find(2131296706, dialogView) as ImageView?
                ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296706))
            val closeButton = ViewFinder.find(2131296712, dialogView) as AppCompatImageView?
                ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296712))
            val layout = dialogView as FrameLayout
            val ratingBinding = MultiBinding(layout, starView, closeButton)
            val builder = AlertDialog.Builder(this).setView(layout)
            starView.setImageDrawable(DrawableLoader.getDrawable(resources, 2131165566, theme))
            val dialog = AlertDialogHolder.show(this, builder)
            if ((holder.store.value as SharedPreferences).getBoolean("PREF_PLAY_SOUNDS", true)) {
                mediaPlayer = MediaPlayer.create(this, 2131755008)
            }
            val animation = AnimationUtils.loadAnimation(this, R.anim.star_rotate)
            mediaPlayer?.start()
            starView.startAnimation(animation)
            dialog.setOnDismissListener(MediaDismissListener(ratingBinding, mediaPlayer))
            closeButton.setOnClickListener(ActionClickListener(dialog, 2))
        }
        // This part runs even while finishing. Every item now in itemAdapter except the three
        // fixed options is unlocked once, and each row is rebound with the "BOUGHT_ITEM" payload
        // for a partial update.
        val unlockedItems = ArrayList<String>()
        for (item in itemAdapter!!.items) {
            if (item != "color" && item != "image background" && item != "delete" && !unlockedItems.contains(item)) {
                unlockedItems.add(item)
            }
        }
        holder.unlockItems(unlockedItems)
        val adapter = itemAdapter!!
        val size = adapter.items.size
        for (i in 0 until size) {
            adapter.notifyItemChanged(i, "BOUGHT_ITEM")
        }
    }

    /**
     * The parts are copied into the task's own list, so later changes to selectedParts do not
     * affect a save already queued. SaveRunnable mode 0 saves parts, and the result goes to
     * ActivityHolder code 5.
     */
    fun runSaveTask(slot: Int) {
        cancelSaveTask()
        val task = SlotSaveTask(this, App.ioExecutor, App.uiExecutor)
        saveTask = task
        val parts = selectedParts
        val callback = ActivityHolder(this, 5)
        task.slot = slot
        task.callback = callback
        task.parts.addAll(parts)
        task.executor.execute(SaveRunnable(task, 0))
    }

    /**
     * An empty PREF_SAVED_STATE string yields an empty list without parsing. If the restored list
     * is still empty, the slots are rebuilt from the category items and saved.
     */
    fun restoreSavedState() {
        val list = selectedParts
        list.clear()
        val savedPartsJson = AppContainer.session.store.getString("PREF_SAVED_STATE")
        list.addAll((if (savedPartsJson.length == 0) EmptyValues.list else ListParser.parse(savedPartsJson)) as Collection<ImagePart>)
        if (list.isEmpty()) {
            loadPartsFromItems()
        }
    }

    /**
     * Renders at the full screen size and orientation. The previous render is detached first, so
     * only this one reports to RecorderHolder code 1.
     */
    fun renderPreview() {
        cancelRenderTask()
        val renderer = PreviewRenderer(App.ioExecutor, App.uiExecutor, RecorderHolder(this, 1))
        previewRenderer = renderer
        renderer.start(this, selectedParts, Screens.screenWidth(), Screens.screenHeight(), resources.configuration.orientation)
    }

    /**
     * The order matters. The old screen's view is removed and its panel hidden while currentScreen
     * still holds the old value, because setScreenPanelVisibility reads it. Only then is the new value
     * set and its panel shown.
     */
    fun showScreen(screenType: Int) {
        // MAIN and EDITOR have no overlay view, so leaving them removes nothing here.
        when (currentScreen) {
            ScreenType.SETTINGS -> removeScreen("SCREEN_SETTINGS")
            ScreenType.GALLERY -> removeScreen("SCREEN_GALLERY")
            ScreenType.PREMIUM -> removeScreen("SCREEN_PREMIUM")
            ScreenType.PROFILE -> removeScreen("SCREEN_PROFILE")
            ScreenType.CROP -> removeScreen("SCREEN_CROP")
            ScreenType.STORE -> removeScreen("SCREEN_STORE")
        }
        setScreenPanelVisibility(View.GONE)
        currentScreen = screenType
        setScreenPanelVisibility(View.VISIBLE)
        val screen = currentScreen
        // The bottom panel is hidden only on the premium and profile screens.
        if (screen != ScreenType.PREMIUM && screen != ScreenType.PROFILE) {
            (binding!!.second as LinearLayout).visibility = View.VISIBLE
        } else {
            (binding!!.second as LinearLayout).visibility = View.GONE
        }
        // MAIN and EDITOR need no overlay. For them, the panel toggling above is all the switch
        // does.
        when (currentScreen) {
            ScreenType.SETTINGS -> {
                // Removing by tag again guards against a leftover view when the new screen equals
                // the old one, so one settings view remains.
                removeScreen("SCREEN_SETTINGS")
                val settingsScreen = SettingsScreen(this)
                settingsScreen.attachTo(binding!!.sixth as FrameLayout)
                settingsScreen.setListener(SettingsController(this, settingsScreen))
                if (((binding!!.fourth as ContentBinding).toolbar.fifth as AppCompatImageView).isSelected) {
                    settingsScreen.onRecordingStarted()
                } else {
                    settingsScreen.onRecordingStopped()
                }
            }
            ScreenType.GALLERY -> openGalleryScreen()
            ScreenType.PREMIUM -> openPremiumScreen()
            ScreenType.PROFILE -> openProfileScreen()
            ScreenType.CROP -> {
                removeScreen("SCREEN_CROP")
                val cropScreen = CropScreen(this)
                cropScreen.attachTo(binding!!.sixth as FrameLayout)
                cropScreen.setListener(ActivityHolder(this, 0))
                if (((binding!!.fourth as ContentBinding).toolbar.fifth as AppCompatImageView).isSelected) {
                    cropScreen.onRecordingStarted()
                } else {
                    cropScreen.onRecordingStopped()
                }
            }
            ScreenType.STORE -> {
                removeScreen("SCREEN_STORE")
                val storeScreen = StoreScreen(this)
                storeScreen.attachTo(binding!!.sixth as FrameLayout)
                storeScreen.setListener(RecorderHolder(this, 0))
                if (((binding!!.fourth as ContentBinding).toolbar.fifth as AppCompatImageView).isSelected) {
                    storeScreen.onRecordingStarted()
                } else {
                    storeScreen.onRecordingStopped()
                }
                // Runs after attaching, because syncStoreSettings finds the store screen by its
                // tag.
                syncStoreSettings()
            }
        }
    }

    /**
     * Clears the slot linked through the text after the underscore. "4.1_5.1.png" parses to 5, so
     * index 4 loses its image and colour. Parse failures and indices out of range are ignored, and
     * nothing is saved here; callers save.
     */
    fun clearPartImage(imageName: String) {
        val slotNumber: Int
        try {
            val code = imageName.substring(imageName.indexOf("_") + 1)
            slotNumber = code.substring(0, code.indexOf(".")).toInt()
        } catch (e: Exception) {
            return
        }
        val list = selectedParts
        val index = slotNumber - 1
        try {
            list[index].imageName = null
            list[index].clearColor()
        } catch (e: Exception) {
        }
    }

    /**
     * "clear" empties the slot at position and its linked slot. "cropped_image" always goes to
     * slot 0. Any other name chooses its slot from its leading number, and position is then
     * unused. An empty list or any failure returns without saving.
     */
    fun assignImageToSlot(position: Int, imageName: String) {
        val list = selectedParts
        if (list.isEmpty()) return
        if (imageName == "clear") {
            try {
                val existing = list[position].imageName
                if (existing != null && existing.contains("_")) {
                    clearPartImage(existing)
                }
                list[position].imageName = null
                list[position].clearColor()
            } catch (e: Exception) {
                return
            }
        } else if (imageName == "cropped_image") {
            try {
                list[0].imageName = imageName
                list[0].clearColor()
            } catch (e: Exception) {
                return
            }
        } else {
            try {
                // For "4.1_5.1.png", index 3 gets the name. Any partner linked to the old image is
                // cleared first, then index 4 receives "5.1.png".
                val index = imageName.substring(0, imageName.indexOf(".")).toInt() - 1
                val currentImage = list[index].imageName
                if (currentImage != null && currentImage.contains("_")) {
                    clearPartImage(currentImage)
                }
                list[index].imageName = imageName
                list[index].clearColor()
                if (imageName.contains("_")) {
                    val linkedName = imageName.substring(imageName.indexOf("_") + 1)
                    val linkedNumber = linkedName.substring(0, linkedName.indexOf("."))
                    list[linkedNumber.toInt() - 1].imageName = linkedName
                    list[linkedNumber.toInt() - 1].clearColor()
                }
            } catch (e: Exception) {
                return
            }
        }
        AppContainer.session.saveParts(list)
        renderPreview()
    }

    /**
     * The order is: build views, register back handling, size the cache, fix unlocked items, fill
     * adapters, reattach the recorder, wire listeners, create billing and ads, then either restore
     * instance state or start fresh. Slot loading comes last, then a preview update 100 ms after
     * the root posts.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated without a parent and set as content later. Each required view
        // throws an NPE naming its resource when missing, so a layout change fails here at once.
        val container = layoutInflater.inflate(2131492893, null, false)
        val bottomPanel = ViewFinder.find(2131296329, container) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(2131296329))
        val editorRoot = ViewFinder.find(2131296972, container)
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(2131296972))
        val editorActionButton = ViewFinder.find(2131296464, editorRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + editorRoot.resources.getResourceName(2131296464))
        val imageEditorSettings = ViewFinder.find(2131296603, editorRoot) as ImageEditorSettings?
            ?: throw NullPointerException("Missing required view with ID: " + editorRoot.resources.getResourceName(2131296603))
        val imageEditor = ViewFinder.find(2131296670, editorRoot) as ImageEditor?
            ?: throw NullPointerException("Missing required view with ID: " + editorRoot.resources.getResourceName(2131296670))
        val editorBinding = FourValueHolder(editorRoot as ConstraintLayout, editorActionButton, imageEditorSettings, imageEditor, 5)
        val contentRoot = ViewFinder.find(2131296973, container)
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(2131296973))
        val contentFrame = ViewFinder.find(2131296672, contentRoot) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: " + contentRoot.resources.getResourceName(2131296672))
        val contentImage = ViewFinder.find(2131296758, contentRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + contentRoot.resources.getResourceName(2131296758))
        val toolbarRoot = ViewFinder.find(2131296803, contentRoot)
            ?: throw NullPointerException("Missing required view with ID: " + contentRoot.resources.getResourceName(2131296803))
        val toolbarButton1 = ViewFinder.find(2131296435, toolbarRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + toolbarRoot.resources.getResourceName(2131296435))
        val toolbarButton2 = ViewFinder.find(2131296436, toolbarRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + toolbarRoot.resources.getResourceName(2131296436))
        val toolbarButton3 = ViewFinder.find(2131296437, toolbarRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + toolbarRoot.resources.getResourceName(2131296437))
        val toolbarButton4 = ViewFinder.find(2131296441, toolbarRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + toolbarRoot.resources.getResourceName(2131296441))
        val toolbarButton5 = ViewFinder.find(2131296461, toolbarRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + toolbarRoot.resources.getResourceName(2131296461))
        // The slot order matters: handlers below are attached by slot, and the fifth slot is the
        // record button whose isSelected flag the whole class reads as the recording state.
        val toolbar = PanelBinding(toolbarButton1, toolbarButton2, toolbarButton3, toolbarButton4, toolbarButton5)
        val colorPanelRoot = ViewFinder.find(2131296913, contentRoot)
            ?: throw NullPointerException("Missing required view with ID: " + contentRoot.resources.getResourceName(2131296913))
        val brightnessBar = ViewFinder.find(2131296378, colorPanelRoot) as BrightnessSlideBar?
            ?: throw NullPointerException("Missing required view with ID: " + colorPanelRoot.resources.getResourceName(2131296378))
        val colorPanelLayout = ViewFinder.find(2131296521, colorPanelRoot) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + colorPanelRoot.resources.getResourceName(2131296521))
        val colorPickerView = ViewFinder.find(2131296522, colorPanelRoot) as ColorPickerView?
            ?: throw NullPointerException("Missing required view with ID: " + colorPanelRoot.resources.getResourceName(2131296522))
        val colorPanelButton = ViewFinder.find(2131296709, colorPanelRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + colorPanelRoot.resources.getResourceName(2131296709))
        val colorPanel = PanelBinding(colorPanelRoot as LinearLayout, brightnessBar, colorPanelLayout, colorPickerView, colorPanelButton)
        val listsRoot = ViewFinder.find(2131296914, contentRoot)
            ?: throw NullPointerException("Missing required view with ID: " + contentRoot.resources.getResourceName(2131296914))
        val categoriesList = ViewFinder.find(2131296960, listsRoot) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + listsRoot.resources.getResourceName(2131296960))
        val itemsList = ViewFinder.find(2131296964, listsRoot) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + listsRoot.resources.getResourceName(2131296964))
        val lists = TripleBinding(listsRoot as LinearLayout, categoriesList, itemsList)
        val buttonsRoot = ViewFinder.find(2131296991, contentRoot)
            ?: throw NullPointerException("Missing required view with ID: " + contentRoot.resources.getResourceName(2131296991))
        val button1 = ViewFinder.find(2131296432, buttonsRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + buttonsRoot.resources.getResourceName(2131296432))
        val button2 = ViewFinder.find(2131296433, buttonsRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + buttonsRoot.resources.getResourceName(2131296433))
        val button3 = ViewFinder.find(2131296434, buttonsRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + buttonsRoot.resources.getResourceName(2131296434))
        val button4 = ViewFinder.find(2131296438, buttonsRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + buttonsRoot.resources.getResourceName(2131296438))
        val button5 = ViewFinder.find(2131296439, buttonsRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + buttonsRoot.resources.getResourceName(2131296439))
        val button6 = ViewFinder.find(2131296440, buttonsRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + buttonsRoot.resources.getResourceName(2131296440))
        val buttons = SixBinding(button1, button2, button3, button4, button5, button6)
        val content = ContentBinding(contentRoot as ConstraintLayout, contentFrame, contentImage, toolbar, colorPanel, lists, buttons)
        val loadingRoot = ViewFinder.find(2131296974, container)
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(2131296974))
        val loadingBackground = ViewFinder.find(2131296360, loadingRoot)
            ?: throw NullPointerException("Missing required view with ID: " + loadingRoot.resources.getResourceName(2131296360))
        val loadingSpinner = ViewFinder.find(2131296760, loadingRoot) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + loadingRoot.resources.getResourceName(2131296760))
        if (ViewFinder.find(2131297119, loadingRoot) as AppCompatTextView? == null) {
            throw NullPointerException("Missing required view with ID: " + loadingRoot.resources.getResourceName(2131297119))
        }
        val loading = TripleBinding(loadingRoot as ConstraintLayout, loadingBackground, loadingSpinner)
        val screenContainer = ViewFinder.find(2131296975, container) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: " + container.resources.getResourceName(2131296975))
        val root = container as ConstraintLayout
        // These slot positions define what binding.first through binding.sixth mean everywhere
        // else in the class.
        binding = SixBinding(root, bottomPanel, editorBinding, content, loading, screenContainer)
        setContentView(root)

        onBackPressedDispatcher.addCallback(this, backPressCallback)

        // One eighth of the memory class, in bytes. A memory class of 256 gives 256 * 1048576 / 8
        // = 33554432.
        val cacheSize = (getSystemService("activity") as ActivityManager).memoryClass * 1048576 / 8
        bitmapCache = BitmapCache(cacheSize)

        val holder = AppContainer.session
        val unlockedItems = holder.unlockedItems
        val items = ArrayList<String>(unlockedItems)
        // On first launch nothing is unlocked, so up to ten leading items of each category are
        // unlocked: a category of 25 gives 10 and one of 4 gives all 4. Later launches only strip
        // the three fixed option names from the stored set.
        if (items.isEmpty()) {
            for (category in App.categories) {
                val firstItems = ArrayList<String>()
                val categoryItems: List<String> = category.items
                for (i in 0 until Math.min(categoryItems.size, 10)) {
                    firstItems.add(categoryItems[i])
                }
                items.addAll(firstItems)
            }
            holder.unlockItems(items)
        } else {
            if (items.contains("image background")) {
                holder.removeItem("image background")
            }
            if (items.contains("color")) {
                holder.removeItem("color")
            }
            if (items.contains("delete")) {
                holder.removeItem("delete")
            }
        }

        // Counts launches in PREF_APP_STARTED, starting from 0 when absent.
        val sessionCount = (holder.store.value as SharedPreferences).getInt("PREF_APP_STARTED", 0) + 1
        holder.putInt(sessionCount, "PREF_APP_STARTED")

        val previewImages = ArrayList<String>()
        for (category in App.categories) {
            previewImages.add(category.preview)
        }
        // Both adapters share one cache. refreshOptionsList fills the options for
        // categoryPosition, which is still 0 here.
        previewAdapter = ImageAdapter(previewImages, bitmapCache!!, MainActivityCallback(this, 2))
        itemAdapter = ImageAdapter(bitmapCache!!, MainActivityCallback(this, 1))
        refreshOptionsList()

        // The receiver and context are set before isRecording is asked. If a recording service is
        // already running, ACTION_ATTACH_LISTENER hands the new receiver to it so events reach
        // this instance.
        val recorder = RecorderController()
        val handler = Handler(Looper.getMainLooper())
        val receiver = `ScreenRecorder$receiver$1`(recorder, handler)
        recorder.receiver = receiver
        recorder.context = applicationContext
        if (recorder.isRecording()) {
            val intent = Intent(this, ScreenRecorderService::class.java)
            intent.action = "ACTION_ATTACH_LISTENER"
            intent.putExtra("EXTRA_BUNDLED_LISTENER", receiver)
            startService(intent)
        }
        screenRecorder = recorder
        recorder.listener = recorderListener

        val colorPicker = colorPanel.fourth as ColorPickerView
        val slideBar = colorPanel.second as BrightnessSlideBar
        colorPicker.attachBrightnessSlider(slideBar)

        (buttons.sixth as AppCompatImageView).setOnClickListener(ClickHandler(this, 1))
        (buttons.fourth as AppCompatImageView).setOnClickListener(ClickHandler(this, 5))
        (buttons.fifth as AppCompatImageView).setOnClickListener(ClickHandler(this, 6))
        (buttons.third as AppCompatImageView).setOnClickListener(ClickHandler(this, 7))
        (toolbar.second as AppCompatImageView).setOnClickListener(ClickHandler(this, 8))
        (toolbar.third as AppCompatImageView).setOnClickListener(ClickHandler(this, 9))
        (toolbar.fourth as AppCompatImageView).setOnClickListener(ClickHandler(this, 10))
        (buttons.second as AppCompatImageView).setOnClickListener(ClickHandler(this, 11))
        (colorPanel.fifth as AppCompatImageView).setOnClickListener(ClickHandler(this, 12))
        (colorPanel.fourth as ColorPickerView).setColorListener(ColorListener(this))
        (toolbar.first as AppCompatImageView).setOnClickListener(ClickHandler(this, 2))
        (toolbar.fifth as AppCompatImageView).setOnClickListener(ClickHandler(this, 3))
        (lists.first as RecyclerView).itemAnimator = null
        (lists.second as RecyclerView).itemAnimator = null
        // Item animators are turned off on both lists above. The grid's column count comes from
        // PREF_SPAN_COUNT, defaulting to 4.
        val itemsRecycler = lists.second as RecyclerView
        val spanCount = (holder.store.value as SharedPreferences).getInt("PREF_SPAN_COUNT", 4)
        itemsRecycler.layoutManager = GridLayoutManager(this, spanCount)
        (buttons.first as AppCompatImageView).setOnClickListener(ClickHandler(this, 4))
        (buttons.third as AppCompatImageView).visibility = View.INVISIBLE
        (buttons.fifth as AppCompatImageView).visibility = View.INVISIBLE
        (buttons.fourth as AppCompatImageView).visibility = View.INVISIBLE
        (buttons.sixth as AppCompatImageView).visibility = View.INVISIBLE
        (buttons.second as AppCompatImageView).visibility = View.INVISIBLE

        // Settings events pass to the editor through EditorBridge. The editor's own events go to
        // ActivityHolder code 4.
        val imageEditorMainPanel = editorBinding.f as ImageEditor
        imageEditorMainPanel.listener = ActivityHolder(this, 4)
        val settingsListener = EditorBridge(8, imageEditorMainPanel)
        (editorBinding.e as ImageEditorSettings).setListener(settingsListener)
        (editorBinding.d as AppCompatImageView).visibility = View.GONE
        (editorBinding.d as AppCompatImageView).setOnClickListener(ClickHandler(this, 0))
        (editorBinding.e as ImageEditorSettings).setDebug(holder.debug)

        // ViewModelProvider returns the same MainViewModel across recreation of this activity.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Only the manager exists at this point. Its BillingClient is built in onResume.
        val manager = BillingManager(applicationContext)
        billingManager = manager
        manager.host = RecorderHolder(this, 3)
        // The screens show these prices (the defaults, or those restored below) until the store answers.
        viewModel!!.priceState.value = manager.productPrices
        // With ads disabled, the listener is cleared and any banner hidden, so ad events do not
        // reach the activity.
        val controller = AdController(this, adListener)
        adController = controller
        if (!AdSupport.isEnabled()) {
            adListener.clear()
            val banner = controller.banner
            banner?.hide()
        }

        // Every key read here is written in onSaveInstanceState, and a missing key falls back to
        // its default.
        if (savedInstanceState != null) {
            openGalleryAfterAd = savedInstanceState.getBoolean("EXTRA_INTERSTITIAL_OPEN_GALLERY", false)
            openSettingsAfterAd = savedInstanceState.getBoolean("EXTRA_INTERSTITIAL_OPEN_SETTINGS", false)
            categoryPosition = savedInstanceState.getInt("EXTRA_CATEGORY_LIST_POS", 0)
            // The lists were filled for category 0 above: they follow the restored category.
            previewAdapter!!.selectedPosition = categoryPosition
            refreshOptionsList()
            // The *From fields come back before showScreen runs below.
            premiumFrom = savedInstanceState.getInt("EXTRA_PREMIUM_FROM", ScreenType.MAIN)
            profileFrom = savedInstanceState.getInt("EXTRA_PROFILE_FROM", ScreenType.MAIN)
            storeFrom = savedInstanceState.getInt("EXTRA_STORE_FROM", ScreenType.MAIN)
            editorFrom = savedInstanceState.getInt("EXTRA_EDITOR_FROM", ScreenType.MAIN)
            cropFrom = savedInstanceState.getInt("EXTRA_CROP_FROM", ScreenType.MAIN)
            val billing = billingManager!!
            // From API 33, BundleHelper reads the map. Older versions use the untyped
            // getSerializable. A missing or empty map puts DefaultPrices into productPrices
            // instead.
            val prices: HashMap<String, String>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BundleHelper.readProductPrices(savedInstanceState) as HashMap<String, String>?
            } else {
                savedInstanceState.getSerializable("EXTRA_PRODUCT_PRICES") as HashMap<String, String>?
            }
            val currentPrices = billing.productPrices
            if (prices != null && !prices.isEmpty()) {
                currentPrices.putAll(prices)
            } else {
                currentPrices.putAll(DefaultPrices.prices)
            }
            // The mode is applied in a post on the image view, so it runs after that view has been
            // laid out.
            val editorState = (binding!!.third as FourValueHolder).f as ImageEditor
            editorState.imageKey = savedInstanceState.getInt("EXTRA_EDITOR_IMAGE_KEY", -1)
            editorState.imagePath = savedInstanceState.getString("EXTRA_EDITOR_IMAGE_PATH")
            editorState.changed = savedInstanceState.getBoolean("EXTRA_EDITOR_IS_CHANGED", false)
            val mode = savedInstanceState.getInt("EXTRA_EDITOR_MODE", 0)
            (editorState.binding.imageView as ImageViewTouch).post(ModeRunnable(mode, 1, editorState))
            // An index past the filter array is caught and leaves no filter. In that case, and
            // when the entry is null, the editor runs EditorTask 6 if its filter processor is
            // idle. Otherwise the saved filter is reapplied through the picker's listener and
            // reselected.
            val filterPicker = ((binding!!.third as FourValueHolder).e as ImageEditorSettings).binding.second as FilterPicker
            val selected = savedInstanceState.getInt("EXTRA_SELECTED_FILTER", 0)
            val filterAdapter = filterPicker.adapter
            var selectedFilter: FilterType? = null
            try {
                selectedFilter = filterAdapter.filters[selected]
            } catch (e: ArrayIndexOutOfBoundsException) {
            }
            if (selectedFilter == null) {
                val filterListener = filterPicker.listener
                if (filterListener != null) {
                    val editorListener = (filterListener as FilterPickerListener).owner.listener
                    if (editorListener != null) {
                        val bridge = editorListener as EditorBridge
                        val targetEditor = bridge.target
                        if (!targetEditor.filterProcessor.isBusy()) {
                            targetEditor.runTask(EditorTask(targetEditor, 6))
                        }
                    }
                }
            } else {
                val filterListener = filterPicker.listener
                if (filterListener != null) {
                    (filterListener as FilterPickerListener).onFilterSelected(selectedFilter)
                }
                filterPicker.adapter.select(selected)
            }
            // Any value outside these eight cases shows no screen.
            when (savedInstanceState.getInt("EXTRA_CURRENT_VIEW", ScreenType.MAIN)) {
                ScreenType.MAIN -> showScreen(ScreenType.MAIN)
                ScreenType.SETTINGS -> showScreen(ScreenType.SETTINGS)
                ScreenType.GALLERY -> showScreen(ScreenType.GALLERY)
                ScreenType.PREMIUM -> showScreen(ScreenType.PREMIUM)
                ScreenType.PROFILE -> showScreen(ScreenType.PROFILE)
                ScreenType.CROP -> showScreen(ScreenType.CROP)
                ScreenType.STORE -> showScreen(ScreenType.STORE)
                ScreenType.EDITOR -> showScreen(ScreenType.EDITOR)
            }
            // The record button starts unselected, so a recording that outlived the old instance
            // is shown again.
            if (screenRecorder!!.isRecording()) {
                showRecordingStarted()
            }
            // The slot list is restored after the screens, followed by the preview update posted
            // at the end of onCreate.
            restoreSavedState()
        } else {
            // A fresh start always opens MAIN. A widget intent carrying WIDGET_OPEN replaces the
            // slots with its names and saves them. Without that extra, or for any other intent,
            // the saved slots are restored.
            showScreen(ScreenType.MAIN)
            val startIntent = intent
            if (startIntent.action != null && startIntent.action == "ACTION_WIDGET_OPEN") {
                val parts = selectedParts
                parts.clear()
                val images: List<String>? = startIntent.getStringArrayListExtra("WIDGET_OPEN")
                if (images == null) {
                    restoreSavedState()
                } else {
                    for (item in images) {
                        parts.add(ImagePart(item))
                    }
                    holder.saveParts(parts)
                }
            } else {
                restoreSavedState()
            }
        }

        (toolbar.first as AppCompatImageView).setImageDrawable(
            DrawableLoader.getDrawable(resources, if (holder.premium) 2131165526 else 2131165525, theme)
        )
        // When neither gallery key exists, the slots are created and an open gallery gets them at
        // once. Otherwise the saved image list is loaded on the I/O executor. Any previous loader
        // is detached first, and the new loader reports to ActivityHolder code 3.
        val preferencesStore = holder.store
        if (!(preferencesStore.value as SharedPreferences).contains("PREF_SAVED_IMAGES")
            && !(preferencesStore.value as SharedPreferences).contains("PREF_SAVED_COUNT")
        ) {
            holder.initSlots()
            val gallery = findScreen("SCREEN_GALLERY")
            if (gallery is GalleryScreenView) {
                gallery.setImages(holder.getSavedImages())
            }
        } else {
            val loader = imageListLoader
            if (loader != null) {
                loader.f = null
                (loader.d as WeakReference<*>).clear()
                imageListLoader = null
            }
            val executor = App.ioExecutor
            val uiExecutor = App.uiExecutor
            val newLoader = FourValueHolder(this, executor, uiExecutor)
            imageListLoader = newLoader
            val imagesJson = holder.store.getString("PREF_SAVED_IMAGES")
            val imageList = if (imagesJson.length == 0) EmptyValues.list else ListParser.parse(imagesJson)
            newLoader.f = ActivityHolder(this, 3)
            (newLoader.e as ArrayList<Any?>).addAll(imageList as Collection<Any?>)
            executor.execute(SaveGalleryTask(newLoader, 0))
        }
        (binding!!.first as ConstraintLayout).postDelayed(MainActivityTask(this, MainActivityTask.UPDATE_PREVIEW), 100L)
    }

    /**
     * Releases everything onCreate and onResume set up, detaching callbacks before resources go.
     * binding is cleared last, after cancelRenderTask, because the steps before it still read it.
     */
    public override fun onDestroy() {
        val controller = adController!!
        val banner = controller.banner
        banner?.destroy()
        controller.listener.clear()
        // Both ad timeouts are removed so neither fires against a destroyed activity.
        val handler = controller.handler
        handler.removeCallbacks(controller.interstitialTimeout)
        handler.removeCallbacks(controller.rewardedTimeout)
        bitmapCache!!.evictAll()
        val manager = billingManager!!
        manager.host = null
        val client = manager.billingClient
        // The billing client is closed and set to null, also while it is still connecting.
        if (client != null) {
            manager.billingClient!!.endConnection()
            manager.billingClient = null
        }
        screenRecorder!!.listener = null
        // Same detachment as cancelSaveTask.
        val task = saveTask
        if (task != null) {
            task.callback = null
            task.activityRef.clear()
            saveTask = null
        }
        val loader = imageListLoader
        if (loader != null) {
            loader.f = null
            (loader.d as WeakReference<*>).clear()
            imageListLoader = null
        }
        val editor = (binding!!.third as FourValueHolder).f as ImageEditor
        // Only in editor mode 2 are the bitmap, the source and result Mats, a GPU filter and the
        // native sketch flip released. The flip is reset in both the engine and FiltersNative so
        // the next session starts unflipped.
        if (editor.mode == 2) {
            val bitmap = editor.bitmap
            if (bitmap != null) {
                bitmap.recycle()
                editor.bitmap = null
            }
            val sourceMat = editor.sourceMat
            sourceMat?.release()
            val resultMat = editor.resultMat
            resultMat?.release()
            val engine = FilterEngine.get(editor.context)
            val filter = engine.filter
            if (filter != null && filter is GpuFilter) {
                filter.release()
            }
            if (engine.sketchFlip) {
                engine.sketchFlip = false
                FiltersNative.setSketchFlip(false)
            }
            editor.releaseResources()
        }
        // Live load and filter threads are interrupted and dropped.
        val loadThread = editor.loadThread
        if (loadThread != null && loadThread.isAlive) {
            editor.loadThread!!.interrupt()
            editor.loadThread = null
        }
        val filterThread = editor.filterThread
        if (filterThread != null && filterThread.isAlive) {
            editor.filterThread!!.interrupt()
            editor.filterThread = null
        }
        // The editor and picker listeners are set to null so none of them calls back into this
        // activity.
        editor.listener = null
        val pickers = ((binding!!.third as FourValueHolder).e as ImageEditorSettings).binding
        (pickers.second as FilterPicker).listener = null
        (pickers.fifth as StickerPicker).listener = null
        (pickers.fourth as FramesPicker).listener = null
        cancelRenderTask()
        binding = null
        super.onDestroy()
    }

    /**
     * In editor mode 2, pausing waits on the main thread until a running save thread ends. An
     * InterruptedException retries join instead of giving up, so onPause cannot return while that
     * save runs.
     */
    public override fun onPause() {
        val banner = adController!!.banner
        banner?.pause()
        val editor = (binding!!.third as FourValueHolder).f as ImageEditor
        if (editor.mode == 2) {
            val saveThread = editor.saveThread
            if (saveThread != null && saveThread.isAlive) {
                // Wait for a running save to finish before pausing
                while (true) {
                    try {
                        editor.saveThread!!.join()
                        break
                    } catch (e: InterruptedException) {
                    }
                }
            }
        }
        super.onPause()
    }

    /**
     * A null client means none was created yet or the last one was ended. A new client then
     * connects with the manager as listener. An existing connected client only refreshes products.
     */
    public override fun onResume() {
        super.onResume()
        val banner = adController!!.banner
        banner?.resume()
        val manager = billingManager!!
        val context = applicationContext
        if (manager.billingClient == null) {
            val params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            if (context == null) {
                throw IllegalArgumentException("Please provide a valid Context.")
            }
            val client = BillingClient.newBuilder(context).setListener(manager).enablePendingPurchases(params).build()
            manager.billingClient = client
            client.startConnection(manager)
        } else if (manager.connected) {
            manager.queryAllProducts()
        }
        // The preference is cleared before the dialog shows, and the flag afterwards.
        if (ratingPending) {
            AppContainer.session.store.putBoolean("PREF_LOCKED_ITEM_RATING", false)
            showRatingDialog()
            ratingPending = false
        }
    }

    /**
     * The keys match those read in onCreate. productPrices is stored as a Serializable map.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("EXTRA_CURRENT_VIEW", currentScreen)
        outState.putInt("EXTRA_CATEGORY_LIST_POS", categoryPosition)
        outState.putBoolean("EXTRA_INTERSTITIAL_OPEN_GALLERY", openGalleryAfterAd)
        outState.putBoolean("EXTRA_INTERSTITIAL_OPEN_SETTINGS", openSettingsAfterAd)
        outState.putInt("EXTRA_PREMIUM_FROM", premiumFrom)
        outState.putInt("EXTRA_PROFILE_FROM", profileFrom)
        outState.putInt("EXTRA_STORE_FROM", storeFrom)
        outState.putInt("EXTRA_EDITOR_FROM", editorFrom)
        outState.putInt("EXTRA_CROP_FROM", cropFrom)
        outState.putSerializable("EXTRA_PRODUCT_PRICES", billingManager!!.productPrices)
        val editor = (binding!!.third as FourValueHolder).f as ImageEditor
        outState.putInt("EXTRA_EDITOR_IMAGE_KEY", editor.imageKey)
        outState.putString("EXTRA_EDITOR_IMAGE_PATH", editor.imagePath)
        outState.putInt("EXTRA_EDITOR_MODE", editor.mode)
        outState.putBoolean("EXTRA_EDITOR_IS_CHANGED", editor.changed)
        outState.putInt(
            "EXTRA_SELECTED_FILTER",
            (((binding!!.third as FourValueHolder).e as ImageEditorSettings).binding.second as FilterPicker).adapter.selectedPosition
        )
        super.onSaveInstanceState(outState)
    }

    /**
     * The crop view's listeners are attached here and detached in onStop, so crop results arrive
     * only while the activity is started. Only the crop screen needs this.
     */
    public override fun onStart() {
        super.onStart()
        if (currentScreen == ScreenType.CROP) {
            val crop = findScreen("SCREEN_CROP")
            if (crop is CropScreen) {
                val cropView = (crop.binding.cropContainer as FrameLayout).findViewWithTag<View>("TAG_CROP_VIEW") as CropView?
                cropView?.setOnSetImageUriCompleteListener(crop.uriCompleteListener)
                cropView?.setOnCropImageCompleteListener(crop.cropCompleteListener)
            }
        }
    }

    public override fun onStop() {
        super.onStop()
        if (currentScreen == ScreenType.CROP) {
            val crop = findScreen("SCREEN_CROP")
            if (crop is CropScreen) {
                val cropView = (crop.binding.cropContainer as FrameLayout).findViewWithTag<View>("TAG_CROP_VIEW") as CropView?
                cropView?.setOnSetImageUriCompleteListener(null)
                cropView?.setOnCropImageCompleteListener(null)
            }
        }
    }

    /**
     * Only MAIN (the content root) and EDITOR (the editor group's root) have a panel. For every
     * other screen this does nothing. showScreen calls it once before and once after changing
     * currentScreen.
     */
    fun setScreenPanelVisibility(visibility: Int) {
        val screen = currentScreen
        if (screen != ScreenType.MAIN) {
            if (screen == ScreenType.EDITOR) {
                ((binding!!.third as FourValueHolder).c as ConstraintLayout).visibility = visibility
            }
        } else {
            (binding!!.fourth as ContentBinding).root.visibility = visibility
        }
    }

    companion object {
        const val NO_VALUE: Int = 0

        /**
         * A null uri only shows a toast. Otherwise a fixed 1:1 crop without rounded corners writes
         * to cache file "cropped_image", the same string that assignImageToSlot puts into slot 0.
         */
        @JvmStatic
        fun handleCroppedUri(activity: MainActivity, uri: Uri?) {
            if (uri == null) {
                ToastHelper.show(activity, 2131820679, Toast.LENGTH_LONG)
            } else {
                activity.startCrop(uri, 1, 1, Uri.fromFile(File(activity.cacheDir, "cropped_image")), false)
            }
        }

        /**
         * Clearing the spinner animation together with hiding the overlay stops the endless
         * rotation started in showLoading.
         */
        @JvmStatic
        fun hideLoading(activity: MainActivity) {
            val loading = activity.binding!!.fifth as TripleBinding
            (loading.root as ConstraintLayout).visibility = View.GONE
            (loading.second as AppCompatImageView).clearAnimation()
        }

        /**
         * Increments the int stored under key, starting from 0 when absent. An open profile screen
         * then refreshes its counts.
         */
        @JvmStatic
        fun bumpCounterAndRefresh(activity: MainActivity, key: String) {
            val holder = AppContainer.session
            val savedValue = (holder.store.value as SharedPreferences).getInt(key, 0) + 1
            holder.putInt(savedValue, key)
            val profileScreen = activity.findScreen("SCREEN_PROFILE")
            if (profileScreen is ProfileScreen) {
                profileScreen.updateDonationCounts()
            }
        }

        /**
         * Both choice actions get the same gallery slot, told apart by their second index. Nothing is
         * shown while the activity is finishing.
         */
        @JvmStatic
        fun showChoiceDialog(activity: MainActivity, slot: Int) {
            val firstChoice = ChoiceAction(activity, slot, 0)
            val secondChoice = ChoiceAction(activity, slot, 1)
            // The gallery button runs LEAVE_EDITOR after dismissing the dialog.
            val galleryAction = MainActivityTask(activity, MainActivityTask.LEAVE_EDITOR)
            if (!activity.isFinishing) {
                val choiceDialog = LayoutInflater.from(activity).inflate(2131492934, null, false)
                val galleryButton = ViewFinder.find(2131296408, choiceDialog) as ConstraintLayout?
                    ?: throw NullPointerException("Missing required view with ID: " + choiceDialog.resources.getResourceName(2131296408))
                val secondChoiceButton = ViewFinder.find(2131296413, choiceDialog) as ConstraintLayout?
                    ?: throw NullPointerException("Missing required view with ID: " + choiceDialog.resources.getResourceName(2131296413))
                val firstChoiceButton = ViewFinder.find(2131296414, choiceDialog) as ConstraintLayout?
                    ?: throw NullPointerException("Missing required view with ID: " + choiceDialog.resources.getResourceName(2131296414))
                val closeButton = ViewFinder.find(2131296712, choiceDialog) as AppCompatImageView?
                    ?: throw NullPointerException("Missing required view with ID: " + choiceDialog.resources.getResourceName(2131296712))
                if (ViewFinder.find(2131296714, choiceDialog) as AppCompatImageView? == null) {
                    throw NullPointerException("Missing required view with ID: " + choiceDialog.resources.getResourceName(2131296714))
                }
                if (ViewFinder.find(2131296719, choiceDialog) as AppCompatImageView? == null) {
                    throw NullPointerException("Missing required view with ID: " + choiceDialog.resources.getResourceName(2131296719))
                }
                if (ViewFinder.find(2131296720, choiceDialog) as AppCompatImageView? == null) {
                    throw NullPointerException("Missing required view with ID: " + choiceDialog.resources.getResourceName(2131296720))
                }
                val layout = choiceDialog as FrameLayout
                val builder = AlertDialog.Builder(activity).setView(layout)
                val dialog = AlertDialogHolder.show(activity, builder)
                closeButton.setOnClickListener(ActionClickListener(dialog, 10))
                galleryButton.setOnClickListener(DismissRunClickListener(dialog, galleryAction, 29))
                firstChoiceButton.setOnClickListener(DismissRunListener(dialog, firstChoice, 0))
                secondChoiceButton.setOnClickListener(DismissRunListener(dialog, secondChoice, 1))
            }
        }

        /**
         * Clearing any earlier animation first keeps repeated calls from stacking rotations. The
         * spinner turns once per second about its own centre (pivot type 1 is RELATIVE_TO_SELF at
         * 0.5), restarting (mode 1) without end (count -1).
         */
        @JvmStatic
        fun showLoading(activity: MainActivity) {
            val loading = activity.binding!!.fifth as TripleBinding
            (loading.root as ConstraintLayout).visibility = View.VISIBLE
            (loading.second as AppCompatImageView).clearAnimation()
            val rotation: Animation = RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f)
            rotation.interpolator = LinearInterpolator()
            rotation.duration = 1000L
            rotation.repeatMode = 1
            rotation.repeatCount = -1
            (loading.second as AppCompatImageView).startAnimation(rotation)
        }
    }
}

/*
 * Runs one MainActivity operation chosen by the integer action given at construction, so callers
 * can post an instance to a Handler or run it directly instead of writing a separate Runnable for
 * each operation. Most branches first check that the activity still has a binding and is not
 * finishing, because they reach views through binding!! and would throw after teardown. Some
 * branches skip that check, such as the premium-opening, export, rate and unlock ones. Branches
 * share state only through activity fields such as pendingRetry, premiumFrom and
 * pendingStorageAction, and REQUEST_REWARD_ONE_TIME_DYNAMIC can schedule another instance of this
 * class.
 */
package app.tasks

import albetra.core.types.Screen
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.colorpickerview.ColorPickerView
import content.ContentBinding
import android.os.Vibrator
import android.os.VibratorManager
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import app.ads.AdEvent
import app.ads.AdLoader
import app.data.AppContainer
import app.dialogs.ImageUtils
import platform.Permissions
import app.profile.ui.ProfileView
import app.profile.ui.SettingsScreen
import res.DrawableLoader
import toast.ToastHelper
import albetra.core.R
import albetra.core.activity.MainActivity

/**
 * Задачи для [MainActivity], выбираемые кодом действия.
 *
 * @property activity ссылка на текущую [MainActivity]
 * @property action код действия (см. константы ниже)
 */
class MainActivityTask(
    val activity: MainActivity,
    val action: Int
) : Runnable {

    /**
     * Each call runs exactly one branch picked by action; a code with no branch of its own goes to
     * the final else.
     */
    override fun run() {
        when (action) {
            WATCH_AD_FOR_SLOTS -> {
                // The same guard recurs in most branches, and no branch inside it runs once the
                // binding is gone or the activity is finishing.
                if (activity.binding != null && !activity.isFinishing) {
                    // The ad request goes out only when a network is available; otherwise the user
                    // gets a toast and no ad event is sent.
                    if (ImageUtils.isNetworkAvailable(activity)) {
                        activity.adController.handleEvent(AdEvent.ADD_GALLERY_SLOTS)
                    } else {
                        // Offline, pendingRetry is cleared here; after runCurrentAction it is
                        // cleared in RETRY_CURRENT_ACTION. The flag is reset on both paths.
                        activity.pendingRetry = false
                        ToastHelper.show(
                            activity,
                            R.string.error_reward_one_time_decreased, Toast.LENGTH_LONG
                        )
                    }
                }
            }

            OPEN_PREMIUM_FROM_GALLERY -> {
                // premiumFrom must be taken before showScreen, because showScreen changes
                // currentScreen and the earlier screen would be lost.
                activity.premiumFrom = activity.currentScreen
                activity.showScreen(Screen.PREMIUM)
                activity.openPremiumScreen()
            }

            EXPORT_PENDING_VIDEO -> {
                val sdk = Build.VERSION.SDK_INT
                // From Android 10 (API 29) the export goes through the videoFolderLauncher picker
                // with no input and needs no storage permission; below that, writing needs
                // WRITE_EXTERNAL_STORAGE.
                if (sdk >= Build.VERSION_CODES.Q) {
                    try {
                        activity.videoFolderLauncher.launch(null)
                    } catch (ignored: ActivityNotFoundException) {
                        // With no app able to handle the folder picker, the launch throws and only
                        // a short toast is shown; nothing is exported.
                        ToastHelper.show(activity, R.string.apps_filepickers_not_found, Toast.LENGTH_SHORT)
                    }
                } else {
                    val permission =
                        Permissions.check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        // With the permission already granted, pendingVideoPath is exported at
                        // once, with no permission dialog.
                        ImageUtils.exportFileToGallery(activity, activity.pendingVideoPath)
                    } else {
                        // Code 0 is stored in pendingStorageAction before the permission dialog
                        // opens, so it is already set when the permission result comes back.
                        activity.pendingStorageAction = 0
                        activity.storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }

            RESET_BACKGROUND_COLOR_PICKER -> {
                if (activity.binding != null && !activity.isFinishing) {
                    ((activity.binding!!.fourth as ContentBinding).colorPanel.fourth as ColorPickerView).setInitialColor(Color.WHITE)
                }
            }

            SHOW_PREMIUM_INACTIVE -> {
                if (activity.binding != null && !activity.isFinishing) {
                    // Every item of itemAdapter is rebound; itemAdapter must be non-null here or
                    // the !! throws.
                    activity.itemAdapter!!.notifyDataSetChanged()
                    val profileView = activity.findScreen("SCREEN_PROFILE")
                    // findScreen may return null or a view of another type; the is-check then
                    // skips the subscription update without failing.
                    if (profileView is ProfileView) {
                        profileView.updateSubscriptionState()
                    }
                    // This branch shows the points-unavailable icon; SHOW_PREMIUM_ACTIVE sets the
                    // points-available one.
                    ((activity.binding!!.fourth as ContentBinding).toolbar.first as AppCompatImageView).setImageDrawable(
                        DrawableLoader.getDrawable(activity.resources, R.drawable.ic_profile, activity.theme)
                    )
                }
            }

            SHOW_REWARD_MESSAGE -> {
                if (activity.binding != null && !activity.isFinishing) {
                    ToastHelper.show(activity, R.string.reward_one_time, Toast.LENGTH_LONG)
                }
            }

            SHOW_PREMIUM_ACTIVE -> {
                if (activity.binding != null && !activity.isFinishing) {
                    activity.itemAdapter!!.notifyDataSetChanged()
                    // Order in this branch: rebind the list, refresh the ad listener, reset and
                    // reload the ad loader, update the profile, leave the premium screen, then
                    // swap the toolbar icon.
                    val adController = activity.adController
                    (adController.listener as ActivityHolder).refresh()
                    // The nullable cast lets a missing loader pass as null, and the reload is then
                    // skipped; a loader of another type would throw ClassCastException.
                    val rewarded = adController.adLoader as AdLoader?
                    if (rewarded != null) {
                        rewarded.reset()
                        rewarded.load()
                    }
                    val profileView = activity.findScreen("SCREEN_PROFILE")
                    if (profileView is ProfileView) {
                        profileView.updateSubscriptionState()
                    }
                    // leavePremium runs only while screen 3 is current.
                    if (activity.currentScreen == Screen.PREMIUM) {
                        activity.leavePremium()
                    }
                    ((activity.binding!!.fourth as ContentBinding).toolbar.first as AppCompatImageView).setImageDrawable(
                        DrawableLoader.getDrawable(activity.resources, R.drawable.ic_profile_premium, activity.theme)
                    )
                }
            }

            TRIGGER_HAPTIC_REWARD -> {
                if (activity.binding != null && !activity.isFinishing) {
                    // On Android 12 (API 31) and above the vibrator comes from VibratorManager;
                    // below that, it comes from the plain vibrator service.
                    val sdk = Build.VERSION.SDK_INT
                    // Начиная с Android 12 вибратор берётся через VibratorManager.
                    val defaultVibrator: Vibrator = if (sdk >= Build.VERSION_CODES.S) {
                        (activity.getSystemService("vibrator_manager") as VibratorManager).defaultVibrator
                    } else {
                        activity.getSystemService("vibrator") as Vibrator
                    }
                    // On a device without a vibrator nothing vibrates, but the profile ad counter
                    // below is still updated.
                    if (defaultVibrator.hasVibrator()) {
                        if (sdk >= Build.VERSION_CODES.O) {
                            // API 26 and above pass a 200 ms one-shot effect. Older versions use
                            // the deprecated fixed 200 ms overload.
                            defaultVibrator.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            @Suppress("DEPRECATION")
                            defaultVibrator.vibrate(200L)
                        }
                    }

                    val profileView = activity.findScreen("SCREEN_PROFILE")
                    if (profileView is ProfileView) {
                        profileView.updateAdViewCounter(true)
                    }
                }
            }

            REFRESH_GALLERY_AND_CATEGORIES -> {
                if (activity.binding != null && !activity.isFinishing) {
                    val session = AppContainer.session
                    // With nothing stored under PREF_SPAN_COUNT, the grid gets 4 columns.
                    val spanCount = (session.store.value as SharedPreferences)
                        .getInt("PREF_SPAN_COUNT", 4)
                    val settingsScreen = activity.findScreen("SCREEN_SETTINGS")
                    if (settingsScreen is SettingsScreen) {
                        // The settings label reads the count through session.getInt rather than
                        // the raw preferences read above.
                        val savedSpanCount = session.getInt(4, "PREF_SPAN_COUNT")
                        settingsScreen.binding.spanCountText.text = savedSpanCount.toString()
                    }
                    ((activity.binding!!.fourth as ContentBinding).lists.second as RecyclerView).layoutManager =
                        GridLayoutManager(activity, spanCount)
                    // A new GridLayoutManager replaces the old one, so a changed column count
                    // takes effect, and then every item is rebound.
                    activity.itemAdapter!!.notifyDataSetChanged()
                }
            }

            UPDATE_PREVIEW -> {
                if (activity.binding != null && !activity.isFinishing) {
                    // renderPreview runs before both adapters are set again, so the lists bind to
                    // the freshly rendered preview.
                    activity.renderPreview()
                    ((activity.binding!!.fourth as ContentBinding).lists.first as RecyclerView).adapter = activity.previewAdapter
                    ((activity.binding!!.fourth as ContentBinding).lists.second as RecyclerView).adapter = activity.itemAdapter
                }
            }

            RETRY_CURRENT_ACTION -> {
                if (activity.binding != null && !activity.isFinishing) {
                    // If runCurrentAction throws, pendingRetry stays true, because it is cleared
                    // only after that call returns.
                    activity.runCurrentAction()
                    activity.pendingRetry = false
                }
            }

            REQUEST_REWARD_ONE_TIME_DYNAMIC -> {
                // На Android 6.0 запрос выполняется с задержкой в 500 мс.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    // On API 23 exactly, the unlock request is posted to the main looper with a
                    // 500 ms delay as a separate REQUEST_UNLOCK_ITEMS task; on every other version
                    // the same steps run inline below.
                    Handler(Looper.getMainLooper()).postDelayed(
                        MainActivityTask(activity, REQUEST_UNLOCK_ITEMS),
                        500L
                    )
                } else {
                    if (ImageUtils.isNetworkAvailable(activity)) {
                        activity.adController.handleEvent(AdEvent.UNLOCK_ITEMS)
                    } else {
                        ToastHelper.show(activity, R.string.error_reward_dynamic, Toast.LENGTH_LONG)
                    }
                }
            }

            OPEN_PREMIUM_FROM_BACKGROUND_ITEM -> {
                activity.premiumFrom = activity.currentScreen
                activity.showScreen(Screen.PREMIUM)
                activity.openPremiumScreen()
            }

            RATE_APP_TASK -> {
                // ratingPending is set to true before rateApp is called.
                activity.ratingPending = true
                ImageUtils.rateApp(activity)
            }

            RETRY_LAUNCH_UNLIMITED -> {
                if (activity.binding != null && !activity.isFinishing) {
                    // With no billingManager, the safe call does nothing; otherwise the purchase
                    // flow starts for the unlimited_one_time product.
                    activity.billingManager?.launchPurchaseFlow(activity, "unlimited_one_time")
                }
            }

            REQUEST_UNLOCK_ITEMS -> {
                // This is the same network check, ad event and offline toast as the non-API-23
                // path of REQUEST_REWARD_ONE_TIME_DYNAMIC, and it runs without the binding guard.
                if (ImageUtils.isNetworkAvailable(activity)) {
                    activity.adController.handleEvent(AdEvent.UNLOCK_ITEMS)
                } else {
                    ToastHelper.show(activity, R.string.error_reward_dynamic, Toast.LENGTH_LONG)
                }
            }

            else ->
                activity.leaveEditor()

        }
    }

    /**
     * Only codes 0 to 15 have their own branch. Any other value, 16 included, goes to
     * leaveEditor().
     */
    companion object {
        /**
         * These values are read only by the when in run(), so changing one changes which branch
         * callers reach.
         */
        const val WATCH_AD_FOR_SLOTS = 0
        const val OPEN_PREMIUM_FROM_GALLERY = 1
        const val EXPORT_PENDING_VIDEO = 2
        const val RESET_BACKGROUND_COLOR_PICKER = 3
        const val SHOW_PREMIUM_INACTIVE = 4
        const val SHOW_REWARD_MESSAGE = 5
        const val SHOW_PREMIUM_ACTIVE = 6
        const val TRIGGER_HAPTIC_REWARD = 7
        const val REFRESH_GALLERY_AND_CATEGORIES = 8
        const val RETRY_CURRENT_ACTION = 9
        const val UPDATE_PREVIEW = 10
        const val REQUEST_REWARD_ONE_TIME_DYNAMIC = 11
        const val OPEN_PREMIUM_FROM_BACKGROUND_ITEM = 12
        const val RATE_APP_TASK = 13
        const val RETRY_LAUNCH_UNLIMITED = 14
        /**
         * This code is also scheduled from REQUEST_REWARD_ONE_TIME_DYNAMIC on API 23.
         */
        const val REQUEST_UNLOCK_ITEMS = 15

        /** Любой другой код закрывает редактор. */
        const val LEAVE_EDITOR = 16
    }
}

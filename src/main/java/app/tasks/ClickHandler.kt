/*
 * Handles a click by running one of several actions, chosen by the integer mode fixed when the
 * listener is built, so one class serves many buttons. Most modes hand off to MainActivity methods
 * that switch screens, toggle recording, show an ad or re-render the preview. Some modes do their
 * work here: they export the composed avatar as a PNG and share it, expand or collapse the
 * action-button menu, pick random avatar parts, or restart the preview renderer. Branches 8 and 11
 * work on the activity's selectedParts list, and AppContainer.session holds the slots, the
 * unlocked items and the premium flag. Any mode not listed in the when, including negatives, falls
 * through to the image-picking branch, which checks storage permission first.
 */
package app.tasks

import albetra.core.types.Screen
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.core.content.FileProvider
import app.ads.InterstitialState
import app.dialogs.ImageUtils
import tasks.PreviewRenderer
import androidx.appcompat.widget.AppCompatImageView
import content.ContentBinding
import layouts.SixBinding
import app.data.AppContainer
import toast.ToastHelper
import platform.Permissions
import platform.Screens
import albetra.core.App
import albetra.core.R
import albetra.core.activity.MainActivity
import albetra.core.model.ImageItem
import albetra.core.model.ImagePart
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

/** The avatar screen's action buttons: the menu button and the five it shows and hides. */
private val SixBinding.rotateButton get() = first as AppCompatImageView
private val SixBinding.editButton get() = second as View
private val SixBinding.galleryButton get() = third as View
private val SixBinding.saveButton get() = fourth as View
private val SixBinding.settingsButton get() = fifth as View
private val SixBinding.shareButton get() = sixth as View

/**
 * The mode picks one branch of onClick and the activity is the target of every action, so each
 * button needs its own instance built with its own number.
 */
class ClickHandler(
    val activity: MainActivity,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val state = AppContainer.session
        when (mode) {
            0 -> activity.toggleScreenRecording()
            1 -> {
                // composeImages receives the live selected-parts list together with the screen
                // size and the current orientation, and draws them into one bitmap.
                val exportedSelections = activity.selectedParts
                val w = Screens.screenWidth()
                val h = Screens.screenHeight()
                val dir = File(activity.cacheDir, "shared")
                // If the cache subfolder is missing and cannot be created, the share ends here
                // without any toast.
                if (!dir.exists() && !dir.mkdirs()) return
                // The file name is fixed, so each share overwrites the previous export instead of
                // piling up files in the cache.
                val outFile = File(dir, "shared_files.png")

                val composed = ImageUtils.composeImages(
                    activity,
                    exportedSelections,
                    activity.resources.configuration.orientation,
                    w,
                    h
                )
                // When composition yields no bitmap, the click ends silently.
                if (composed == null) return
                try {
                    FileOutputStream(outFile).use { out ->
                        composed.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }
                } catch (e: IOException) {
                    ToastHelper.show(activity, R.string.failed_share_image, Toast.LENGTH_SHORT)
                    return
                }

                // FileProvider returns a content URI for the cache file; it throws
                // IllegalArgumentException if the file lies outside the paths configured for that
                // authority.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "albetra.rapsuperstar.avatarsmaker.provider",
                    outFile
                )
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "image/png"
                    putExtra(
                        Intent.EXTRA_STREAM,
                        uri
                    )
                    // The share template is filled with the flavour string, the brand string and
                    // the store link, in that order.
                    putExtra(
                        Intent.EXTRA_TEXT,
                        activity.getString(
                            R.string.share_text_template,
                            activity.getString(R.string.app_flavor),
                            activity.getString(R.string.app_brand),
                            "https://play.google.com/store/apps/details?id=albetra.rapsuperstar.avatarsmaker"
                        )
                    )
                    // The read grant lets the receiving app open the content URI without holding
                    // any storage permission of its own.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // No chooser is used; when no app handles ACTION_SEND, the failure toast is shown
                // and the app does not crash.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    ToastHelper.show(activity, R.string.failed_share_image, Toast.LENGTH_SHORT)
                }
            }

            2 -> {
                activity.showScreen(Screen.PROFILE)
                activity.openProfileScreen()
            }

            3 -> activity.toggleScreenRecording()
            4 -> {
                // Throws if the activity binding is null; the fourth slot must be a
                // ContentBinding, whose buttons are the SixBinding read through the extension
                // properties above.
                val buttonsBinding = (activity.binding!!.fourth as ContentBinding).buttons
                // Only exactly 0 counts as collapsed. After the 360 spin the next click animates
                // back to 0, and a click mid-animation also takes the collapse branch.
                val isCollapsed = buttonsBinding.rotateButton.rotation == 0f
                // Collapse: the icon turns back to 0 while all five action buttons fade out.
                if (!isCollapsed) {
                    buttonsBinding.rotateButton.animate()
                        .rotation(0f)
                        .setDuration(220L)
                        .setInterpolator(LinearInterpolator())
                        .start()
                    ImageUtils.fadeOutView(activity, buttonsBinding.editButton)
                    ImageUtils.fadeOutView(activity, buttonsBinding.galleryButton)
                    ImageUtils.fadeOutView(activity, buttonsBinding.saveButton)
                    ImageUtils.fadeOutView(activity, buttonsBinding.settingsButton)
                    ImageUtils.fadeOutView(activity, buttonsBinding.shareButton)
                } else {
                    // Expand: a full 360 turn over 220 ms leaves the icon looking as it did at 0,
                    // while the five buttons fade in.
                    buttonsBinding.rotateButton.animate()
                        .rotation(360f)
                        .setDuration(220L)
                        .setInterpolator(LinearInterpolator())
                        .start()
                    ImageUtils.fadeInView(activity, buttonsBinding.editButton)
                    ImageUtils.fadeInView(activity, buttonsBinding.galleryButton)
                    ImageUtils.fadeInView(activity, buttonsBinding.saveButton)
                    ImageUtils.fadeInView(activity, buttonsBinding.settingsButton)
                    ImageUtils.fadeInView(activity, buttonsBinding.shareButton)
                }
            }

            5 -> activity.runCurrentAction()

            6 -> {
                // A true openSettingsAfterAd skips the ad and opens settings directly; otherwise
                // the interstitial is shown with the OPEN_SETTINGS state.
                if (activity.openSettingsAfterAd) {
                    activity.showScreen(Screen.SETTINGS)
                } else {
                    activity.adController.show(InterstitialState.OPEN_SETTINGS)
                }
            }

            7 -> {
                // The ad comes before the gallery only when the flag is false and at least one
                // slot holds a non-empty value; with every slot empty, the gallery opens at once.
                if (!activity.openGalleryAfterAd) {
                    var hasAnySelection = false
                    for ((_, value) in state.slots) {
                        if (value.length > 0) {
                            hasAnySelection = true
                            break
                        }
                    }
                    if (hasAnySelection) {
                        activity.adController.show(InterstitialState.OPEN_GALLERY)
                        return
                    }
                }
                activity.showScreen(Screen.GALLERY)
                activity.openGalleryScreen()
            }

            8 -> {
                ((activity.binding!!.fourth as ContentBinding).toolbar.second as AppCompatImageView).setEnabled(false)
                val selected = activity.selectedParts
                // The list is cleared in place, so the activity's own selection list is rebuilt
                // rather than replaced.
                selected.clear()
                val saved = state.unlockedItems
                for (entry in App.categories) {
                    val item = entry as ImageItem
                    val itemGroup = item.items
                    // large groups are limited to the saved names when mixing is not allowed
                    val options: List<String> =
                        if (!state.premium && itemGroup.size >= 10) {
                            if (saved.isEmpty()) {
                                ArrayList(itemGroup)
                            } else {
                                val filtered = ArrayList<String>()
                                for (candidate in saved) {
                                    val cutSaved =
                                        candidate.substring(0, candidate.indexOf("."))
                                    val cutItem = item.preview
                                        .substring(0, item.preview.indexOf("."))
                                    if (cutSaved == cutItem) {
                                        filtered.add(candidate)
                                    }
                                }
                                ArrayList(filtered)
                            }
                        } else {
                            ArrayList(itemGroup)
                        }
                    // A category left with no options adds no part.
                    if (options.isEmpty()) continue
                    val part = ImagePart(
                        options[Random().nextInt(options.size)]
                    )
                    selected.add(part)
                    val imageName = part.imageName
                    // A name containing an underscore also adds a part named by the text after the
                    // first underscore, so "hat_cap" adds both "hat_cap" and "cap".
                    if (!imageName.contains("_")) continue
                    val secondPart =
                        part.imageName.substring(part.imageName.indexOf("_") + 1)
                    selected.add(
                        ImagePart(
                            secondPart
                        )
                    )
                }
                // Saved parts move to the front and gaps are filled before the list is persisted,
                // so the session stores the completed list that the preview then shows.
                ImageUtils.moveSavedToFront(selected)
                ImageUtils.fillMissingParts(selected)
                state.saveParts(selected)
                activity.renderPreview()
            }

            9 -> {
                activity.loadPartsFromItems()
                activity.renderPreview()
            }

            10 -> {
                // storeFrom takes currentScreen before the switch to the store screen.
                activity.storeFrom = activity.currentScreen
                activity.showScreen(Screen.STORE)
                activity.syncStoreSettings()
            }

            11 -> {
                // The old renderer is marked cancelled, loses its callback and its queue before
                // the field is cleared, so it has nothing left to deliver to.
                val existingTask = activity.editorImageRenderer
                if (existingTask != null) {
                    existingTask.cancelled = true
                    existingTask.callback = null
                    existingTask.queue.clear()
                    activity.editorImageRenderer = null
                }
                // The new renderer is stored in the activity before start runs, so a later click
                // in this mode can cancel it.
                val loaderTask = PreviewRenderer(
                    App.ioExecutor,
                    App.uiExecutor,
                    ActivityHolder(activity, 1)
                )
                activity.editorImageRenderer = loaderTask
                loaderTask.start(
                    activity,
                    activity.selectedParts,
                    Screens.screenWidth(),
                    Screens.screenHeight(),
                    activity.resources.configuration.orientation
                )
            }

            12 -> {
                (activity.binding!!.fourth as ContentBinding).colorPanel.first.visibility = View.GONE
                (activity.binding!!.fourth as ContentBinding).lists.root.visibility = View.VISIBLE
            }

            13 -> {
                // The clicked swatch's own background colour is what gets applied; a view with no
                // background does nothing.
                val backgroundDrawable = view.background as ColorDrawable?
                if (backgroundDrawable != null) {
                    activity.applyColorToSelection(backgroundDrawable.color)
                }
            }

            else -> {
                // TIRAMISU is API 33: from that level on, image access needs READ_MEDIA_IMAGES,
                // and older versions use READ_EXTERNAL_STORAGE.
                val permission =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Manifest.permission.READ_MEDIA_IMAGES
                    } else {
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    }
                if (Permissions.check(activity, permission) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    activity.pickImage()
                } else {
                    // Action code 1 tells the permission callback in MainActivityCallback mode 0
                    // to call pickImage once the permission is granted.
                    activity.pendingStorageAction = 1
                    activity.storagePermissionLauncher.launch(permission)
                }
            }
        }
    }
}

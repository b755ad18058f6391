package mainscreen

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import albetra.core.R
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialogs.ImageUtils
import app.tasks.ActivityHolder
import platform.Permissions
import toast.ToastHelper

/**
 * Actions of the gallery item dialog on the saved image [name]: code 0 shares it, 1 saves a copy
 * to a folder the user picks (from Android 10 through the folder picker, MainActivityCallback
 * mode 6; before, to external storage after WRITE_EXTERNAL_STORAGE), 2 crops it for the
 * wallpaper.
 */
class GalleryActionRunnable(val holder: ActivityHolder, val name: String, val code: Int) : Runnable {
    override fun run() {
        val activity = holder.activity
        when (code) {
            0 -> ImageUtils.shareImage(activity, name)
            1 -> {
                activity.pendingSavedImageName = name
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        activity.imageFolderLauncher.launch(null)
                    } catch (e: ActivityNotFoundException) {
                        ToastHelper.show(activity, R.string.apps_filepickers_not_found, Toast.LENGTH_SHORT)
                    }
                } else if (Permissions.check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImageUtils.saveImageToGallery(activity.binding!!.first as ConstraintLayout, activity, name)
                } else {
                    activity.pendingStorageAction = 3
                    activity.storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
            else -> activity.openWallpaperCrop(name)
        }
    }
}

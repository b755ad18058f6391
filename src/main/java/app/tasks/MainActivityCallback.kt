/*
 * Receives the results of the activity's result launchers and interprets the untyped payload
 * according to the mode fixed at construction. A payload may be a permission Boolean, an
 * ActivityResult, or a Uri for a document tree or a crop. The storage-permission branch runs
 * whichever action ClickHandler or the activity left in pendingStorageAction. The capture branches
 * start the screen-recording service, and the two export branches copy the pending video or the
 * saved image into a new document in a folder the user chose. setSelectedIndex moves the category
 * highlight in the preview adapter and refreshes the option list.
 */
package app.tasks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.constraintlayout.widget.ConstraintLayout
import util.ImageFiles
import app.dialogs.ImageUtils
import androidx.activity.result.ActivityResultCallback
import toast.ToastHelper
import albetra.core.R
import albetra.core.activity.MainActivity
import io.github.japskiddin.screenrecorder.ScreenRecorderService
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The payload is Any? so that one class can serve launchers of different contracts; each branch's
 * cast must match the contract of its launcher, or a ClassCastException follows.
 */
class MainActivityCallback(
    val activity: MainActivity,
    val mode: Int
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(payload: Any?) {
        when (mode) {
            0 -> {
                // -1 marks no pending action, and it returns before any toast or reset.
                val granted = payload as Boolean
                val selected = activity.pendingStorageAction
                if (selected == -1) return

                if (!granted) {
                    ToastHelper.show(activity, R.string.permission_denied, Toast.LENGTH_LONG)
                } else {
                    // Pending codes: 0 exports the recorded video, 1 picks an image, 2 takes a
                    // photo, 3 saves the screen image. Any other code runs nothing but is still
                    // reset.
                    when (selected) {
                        0 -> ImageUtils.exportFileToGallery(activity, activity.pendingVideoPath)
                        1 -> activity.pickImage()
                        2 -> activity.takePhoto()
                        3 -> ImageUtils.saveImageToGallery(
                            activity.binding!!.first as ConstraintLayout,
                            activity,
                            activity.pendingSavedImageName
                        )
                    }
                    // Only the granted path clears the pending choice. A denial leaves
                    // pendingStorageAction as it was.
                    activity.pendingStorageAction = -1
                }
            }

            3 -> {
                val result = payload as ActivityResult
                val resultCode = result.resultCode
                // Only RESULT_OK with non-null data starts recording; a cancelled request does
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (data != null) {
                        // The screenRecorder must already be set when this result arrives, or the
                        // double-bang throws.
                        val recorder = activity.screenRecorder!!
                        val context = recorder.context as Context
                        try {
                            val intent = Intent(context, ScreenRecorderService::class.java)
                            // The result code and data are put under the key names that
                            // ScreenRecorderService reads, and the recorder's receiver goes along
                            // with them.
                            intent.putExtra("EXTRA_RESULT_CODE_KEY", resultCode)
                            intent.putExtra("EXTRA_RESULT_DATA_KEY", data)
                            intent.putExtra("EXTRA_BUNDLED_LISTENER", recorder.receiver)
                            // startService can throw on newer Android versions, for example when
                            // the app is not allowed to start a service from the background.
                            context.startService(intent)
                        } catch (e: Exception) {
                            // the recording service could not be started: reset the UI if it is still shown
                            val listener = recorder.listener as RecorderHolder?
                            if (listener != null) {
                                val owner = listener.activity
                                // The UI is reset only if the owning activity still has a binding
                                // and is not finishing.
                                if (owner.binding != null && !owner.isFinishing) {
                                    owner.showRecordingStopped()
                                    Toast.makeText(
                                        owner.applicationContext,
                                        R.string.failed_start_recording,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }
                }
            }

            4 -> {
                val allowed = payload as Boolean
                if (allowed) {
                    // With permission granted, screen capture is requested; a denial only shows a
                    // toast.
                    activity.requestScreenCapture()
                } else {
                    ToastHelper.show(activity, R.string.permission_denied, Toast.LENGTH_SHORT)
                }
            }

            5 -> {
                // A null Uri means the folder picker was cancelled, and the branch ends with no
                // toast.
                val targetUri = payload as Uri?
                val filePath = activity.pendingVideoPath
                if (targetUri != null) {
                    if (filePath != null) {
                        // The tree Uri and its document id give the folder's document Uri, which
                        // createDocument needs as the parent.
                        val folderUri = DocumentsContract.buildDocumentUriUsingTree(
                            targetUri,
                            DocumentsContract.getTreeDocumentId(targetUri)
                        )
                        activity.grantUriPermission(
                            activity.packageName,
                            targetUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        // A persistable grant keeps access to the chosen folder after the app
                        // restarts.
                        activity.contentResolver.takePersistableUriPermission(
                            targetUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        // The name is the text after the last slash: "/files/rec.mp4" gives
                        // "rec.mp4". A path with no slash gives -1 + 1 = 0, which is the whole
                        // path.
                        val fileName = filePath.substring(filePath.lastIndexOf("/") + 1)
                        var documentUri: Uri? = null
                        // A failure here is swallowed and leaves documentUri null, which leads to
                        // the failure toast below.
                        try {
                            documentUri = DocumentsContract.createDocument(
                                activity.contentResolver,
                                folderUri,
                                "video/mp4",
                                fileName
                            )
                        } catch (e: Exception) {
                        }
                        val target = documentUri
                        if (target != null) {
                            try {
                                // copy the recorded video into the newly created document
                                activity.contentResolver.openFileDescriptor(target, "w").use { descriptor ->
                                    FileOutputStream(descriptor!!.fileDescriptor).use { output ->
                                        FileInputStream(filePath).use { input ->
                                            val buffer = ByteArray(1024)
                                            // Copies in 1024-byte chunks until read returns -1 at
                                            // end of file.
                                            while (true) {
                                                val read = input.read(buffer)
                                                if (read <= 0) break
                                                output.write(buffer, 0, read)
                                            }
                                            Toast.makeText(
                                                activity.applicationContext,
                                                activity.getString(R.string.export_success),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    }
                                }
                                // This return skips the failure toast. A null video path, a
                                // document that could not be created or an IOException all fall
                                // through to it.
                                return
                            } catch (e: IOException) {
                            }
                        }
                    }
                    ToastHelper.show(activity, R.string.failed_to_export, Toast.LENGTH_LONG)
                }
            }

            6 -> {
                val targetUri = payload as Uri?
                val tag = activity.pendingSavedImageName
                if (targetUri != null) {
                    // A missing pending image name or file leads to the screenshot-failure toast
                    // instead of an export.
                    val file = ImageFiles.getSavedImage(activity, tag)
                    if (file != null && file.exists()) {
                        val folderUri = DocumentsContract.buildDocumentUriUsingTree(
                            targetUri,
                            DocumentsContract.getTreeDocumentId(targetUri)
                        )
                        activity.grantUriPermission(
                            activity.packageName,
                            targetUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        activity.contentResolver.takePersistableUriPermission(
                            targetUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        val time = Calendar.getInstance().time
                        val locale = Locale.getDefault()
                        // The name has a resolution of one second, so two saves within the same
                        // second ask for the same file name.
                        val fileName = SimpleDateFormat("dd-MM-yyyy-HH-mm-ss", locale).format(time) + ".png"
                        var documentUri: Uri? = null
                        try {
                            documentUri = DocumentsContract.createDocument(
                                activity.contentResolver,
                                folderUri,
                                "image/png",
                                fileName
                            )
                        } catch (e: Exception) {
                        }
                        val target = documentUri
                        if (target != null) {
                            try {
                                // copy the image into the newly created document
                                activity.contentResolver.openFileDescriptor(target, "w").use { descriptor ->
                                    FileOutputStream(descriptor!!.fileDescriptor).use { output ->
                                        FileInputStream(file).use { input ->
                                            val buffer = ByteArray(1024)
                                            while (true) {
                                                val read = input.read(buffer)
                                                if (read <= 0) break
                                                output.write(buffer, 0, read)
                                            }
                                            Toast.makeText(
                                                activity.applicationContext,
                                                activity.getString(R.string.export_success),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    }
                                }
                                // Success returns here; every other path reaches the
                                // screenshot-failure toast.
                                return
                            } catch (e: IOException) {
                            }
                        }
                    }
                    ToastHelper.show(activity, R.string.failed_screenshot, Toast.LENGTH_LONG)
                }
            }

            7 -> {
                // The crop result Uri, which may be null, is passed on unchanged to the activity.
                MainActivity.handleCroppedUri(activity, payload as Uri?)
            }

            else -> {
                // Only a true payload together with an existing avatar file starts the crop, which
                // writes into "cropped_image" in the cache directory.
                val ready = payload as Boolean
                if (ready) {
                    val file = ImageFiles.getAvatarFile(activity)
                    if (file != null) {
                        val cacheDir = activity.cacheDir
                        val destination = Uri.fromFile(File(cacheDir, "cropped_image"))
                        activity.startCrop(Uri.fromFile(file), 1, 1, destination, false)
                        return
                    }
                }

                // A false payload or a missing avatar file ends with this toast.
                ToastHelper.show(activity, R.string.failed_to_process_avatar, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * An unchanged index returns early with no refresh. Otherwise the category position is stored,
     * the adapter highlight moves, and the option list is always refreshed. Example: going from 2
     * to 5 notifies items 2 and 5 with the "update_selected" payload, so only part of each row is
     * rebound.
     */
    fun setSelectedIndex(index: Int) {
        if (activity.categoryPosition == index) return

        activity.categoryPosition = index

        // Throws if the preview adapter has not been created yet.
        val adapter = activity.previewAdapter!!
        val old = adapter.selectedPosition
        if (old != index) {
            adapter.selectedPosition = index
            // An old position of -1 means nothing was highlighted, so only the new item is
            // notified.
            if (old != -1) {
                adapter.notifyItemChanged(old, "update_selected")
            }
            if (adapter.selectedPosition != -1) {
                adapter.notifyItemChanged(adapter.selectedPosition, "update_selected")
            }
        }

        activity.refreshOptionsList()
    }
}

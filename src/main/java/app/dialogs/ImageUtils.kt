/*
 * Builds avatar images and handles the work around them: composing layered parts onto one square
 * bitmap, decrypting bitmaps, ordering and padding part lists, copying results to external storage
 * or share targets, and small view animation helpers. Part lists are first ordered by
 * moveSavedToFront or sortItems and padded by fillMissingParts. composeImages then calls drawPart
 * for each named part, painting onto one shared canvas in list order. No state is kept between
 * calls apart from reading AppContainer.session and the application resources. Failures are mostly
 * reported through toasts or a null result.
 */
package app.dialogs

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.SparseArray
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.core.content.FileProvider
import app.gallery.ui.ViewStateAnimatorListener
import util.ImageFiles
import albetra.core.App
import app.data.AppContainer
import clicks.ClickListener
import albetra.core.R
import albetra.core.model.ImageItem
import albetra.core.model.ImagePart
import com.google.android.material.snackbar.Snackbar
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

object ImageUtils {

    /**
     * Index that fillMissingParts gives any part whose name contains "saved". Other names map to
     * their leading number minus one, so a saved part ranks the same as one named "1.png".
     */
    val defaultIndex = 0

    init {
        getAppLocale().language.equals("en")
        getAppLocale().language.equals("ru")
    }

    /**
     * Draws every part with a non-null name, in list order, onto a new ARGB bitmap, so later parts
     * cover earlier ones. Both sides of the bitmap use the display width in portrait and the
     * display height otherwise, so the bitmap is always square; a 1080×1920 portrait display gives
     * 1080×1080. Returns null for a null context or when allocating the bitmap runs out of memory.
     * A part that runs out of memory inside drawPart is dropped there, and the remaining parts
     * still draw.
     */
    @JvmStatic
    fun composeImages(
        context: Context?,
        imagesList: List<ImagePart>,
        orientation: Int,
        displayWidth: Int,
        displayHeight: Int
    ): Bitmap? {


        // drawPart dereferences the context with !!, so the null case has to stop here.
        if (context == null) return null

        val minSide =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) displayWidth else displayHeight

        try {
            val mainBitmap: Bitmap = Bitmap.createBitmap(
                minSide,
                if (orientation == Configuration.ORIENTATION_PORTRAIT) displayWidth else displayHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(mainBitmap)

            // Parts without a name keep their slot in the list but draw nothing.
            for (part in imagesList) {
                if (part.imageName != null) {
                    drawPart(context, part, orientation, displayWidth, displayHeight, canvas)
                }
            }
            return mainBitmap
        } catch (_: OutOfMemoryError) {
        }
        return null
    }

    /**
     * Decrypts the whole stream with AES into memory, then passes the plaintext bytes and the
     * display size to BitmapDecoder. An I/O error, a cipher setup or key error, or running out of
     * memory each give null instead of an exception. On success the input stream is read to its
     * end and closed through the cipher stream.
     */
    fun decryptBitmap(
        inputStream: InputStream,
        displayWidth: Int,
        displayHeight: Int
    ): Bitmap? {
        return try {
            ByteArrayOutputStream().use { outputStream ->
                val keyBytes = "YOUR_AES_KEY_16B".toByteArray()
                val secretKey = SecretKeySpec(keyBytes, "AES")
                // The bare "AES" transformation leaves mode and padding to the security provider's
                // defaults, so the data must have been encrypted with the same defaults.
                val cipher = Cipher.getInstance("AES")
                cipher.init(Cipher.DECRYPT_MODE, secretKey)

                val cipherInputStream = CipherInputStream(inputStream, cipher)
                val buffer = ByteArray(8)
                var bytesRead: Int
                // Copies decrypted bytes up to 8 at a time until the cipher stream returns -1. The
                // final block is only released once the end is reached, so the loop must run to
                // completion.
                while (cipherInputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
                cipherInputStream.close()
                val bitmapData = outputStream.toByteArray()
                // The whole plaintext is held in one array before decoding. Running out of memory
                // here or in the decoder yields null.
                BitmapDecoder.decode(displayWidth, displayHeight, bitmapData)
            }
        } catch (_: IOException) {
            null
        } catch (_: NoSuchPaddingException) {
            null
        } catch (_: NoSuchAlgorithmException) {
            null
        } catch (_: InvalidKeyException) {
            null
        } catch (_: OutOfMemoryError) {
            null
        }
    }

    /**
     * Reverses showViewWithAnimation. It hides the view without keeping its space and stops any
     * running animation, such as an endless blink. It also clears the selected flag that
     * showViewWithAnimation sets.
     */
    fun hideView(view: View) {
        view.visibility = View.GONE
        view.clearAnimation()
        view.isSelected = false
    }

    /**
     * Makes the view visible and starts the given animation, for example the endless blink from
     * createBlinkAnimation, which keeps running until hideView clears it. isSelected is set to
     * true alongside.
     */
    fun showViewWithAnimation(view: View, animation: AlphaAnimation) {
        view.visibility = View.VISIBLE
        view.startAnimation(animation)
        view.isSelected = true
    }

    /**
     * Maps the session's icon index to an avatar drawable. Values 1 through 15 pick the drawable
     * with that number; 0, negative and larger values all fall back to avatar_0.
     */
    fun getPlaceholderResId(): Int {

        return when (AppContainer.session.iconIndex) {
            1 -> R.drawable.avatar_1
            2 -> R.drawable.avatar_2
            3 -> R.drawable.avatar_3
            4 -> R.drawable.avatar_4
            5 -> R.drawable.avatar_5
            6 -> R.drawable.avatar_6
            7 -> R.drawable.avatar_7
            8 -> R.drawable.avatar_8
            9 -> R.drawable.avatar_9
            10 -> R.drawable.avatar_10
            11 -> R.drawable.avatar_11
            12 -> R.drawable.avatar_12
            13 -> R.drawable.avatar_13
            14 -> R.drawable.avatar_14
            15 -> R.drawable.avatar_15
            else -> R.drawable.avatar_0
        }
    }

    // Inserts an empty part wherever the numbers of two neighbouring parts leave a gap.
    fun fillMissingParts(imagesList: MutableList<ImagePart>) {
        // Walks neighbouring pairs. When a gap is found, one empty part is inserted at minIndex,
        // between the pair. The next pass pairs that empty part with the old second part and skips
        // it because of the null name. Only one empty part is added per gap, whatever the gap's
        // size.
        var minIndex = 0
        while (minIndex < imagesList.size) {
            val first = imagesList[minIndex]
            minIndex++

            if (minIndex < imagesList.size) {
                val second = imagesList[minIndex]
                if (first.imageName != null && second.imageName != null) {
                    // A name's number is the text before its first dot, minus one; "3.png" gives
                    // 2. A name without a dot makes substring throw
                    // StringIndexOutOfBoundsException, and a non-numeric prefix throws
                    // NumberFormatException. Neither is caught here.
                    val firstIndexInt =
                        if (first.imageName!!.contains("saved")) {
                            defaultIndex
                        } else {
                            first.imageName!!.substring(
                                0,
                                first.imageName!!.indexOf(".")
                            ).toInt() - 1
                        }
                    val secondIndexInt =
                        if (second.imageName!!.contains("saved")) {
                            defaultIndex
                        } else {
                            second.imageName!!.substring(
                                0,
                                second.imageName!!.indexOf(".")
                            ).toInt() - 1
                        }
                    // Example: "2.png" followed by "5.png" gives 1 and 4, a difference of 3, so a
                    // single empty part goes between them. "2.png" followed by "3.png" differs by
                    // 1, so nothing is inserted. Equal or descending numbers never insert.
                    if (secondIndexInt - firstIndexInt > 1) {
                        imagesList.add(minIndex, ImagePart(null))
                    }
                }
            }
        }
    }

    /**
     * Applies the bitmap as wallpaper through WallpaperUtils for the target given by which.
     * Success or an IOException is then reported as a long toast; other exceptions are not caught
     * here.
     */
    @JvmStatic
    fun setWallpaper(context: Context, bitmap: Bitmap, which: Int) {
        val wallpaperManager: WallpaperManager =
            context.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager
        try {
            WallpaperUtils.setWallpaper(wallpaperManager, bitmap, which)
            showWallpaperSetSuccess(context);
        } catch (_: IOException) {
            showWallpaperSetError(context)
        }
    }

    /**
     * The toast is built from the application context rather than the passed context, so it is not
     * tied to an activity that may finish first.
     */
    private fun showWallpaperSetSuccess(context: Context) {
        Toast.makeText(
            context.applicationContext,
            context.getString(R.string.wallpaper_set_success),
            Toast.LENGTH_LONG
        ).show()
    }


    private fun showWallpaperSetError(context: Context) {
        Toast.makeText(
            context.applicationContext,
            context.getString(R.string.error_setting_wallpaper),
            Toast.LENGTH_LONG
        ).show()
    }


    /**
     * Returns the primary locale of the application's current configuration. On API 24 and later
     * this is the first entry of the locale list; before that it is the single deprecated locale
     * field. Reading App.instance requires the application object to exist already.
     */
    fun getAppLocale(): Locale {
        val resources = App.instance.applicationContext.resources
        val configuration = resources.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            configuration.locale
        }
    }

    /**
     * True only when the active network is Wi-Fi or mobile data. Before API 23 it checks the
     * active network info's connected state and type. From API 23 it checks the active network's
     * transports, so a network available only over Ethernet counts as unavailable. No active
     * network, or no capabilities for it, gives false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION") val activeNetworkInfo = connectivityManager.activeNetworkInfo
            @Suppress("DEPRECATION") return activeNetworkInfo != null && activeNetworkInfo.isConnected && (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE)

        } else {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR
            )
        }
    }

    /**
     * Queries the package with no extra flags. The returned info is discarded; only whether
     * NameNotFoundException was raised decides the result.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Opens the app's store listing through a market: URI. resolveActivity first checks that some
     * installed app handles that URI, so startActivity is only called when a handler exists.
     * Otherwise a long toast with the no_play_store text is shown.
     */
    @JvmStatic
    fun rateApp(activity: Activity) {
        val appPackage = "albetra.rapsuperstar.avatarsmaker"
        val intent: Intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$appPackage")
        )
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(
                activity.applicationContext,
                R.string.no_play_store,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Copies a saved avatar, found by name through ImageFiles, into a fixed folder on external
     * storage under a timestamp name. It then registers the copy with the media scanner and shows
     * a snackbar whose action passes the new path to ClickListener. A null name, a missing file, a
     * folder that cannot be created and an I/O error all end in the same error toast.
     */
    fun saveImageToGallery(view: View?, activity: Activity, filename: String?) {
        if (filename == null) {
            Toast.makeText(
                activity.applicationContext,
                R.string.error_saving_image,
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val image: File? = ImageFiles.getSavedImage(activity, filename)
        if (image != null && image.exists()) {
            val calendar = Calendar.getInstance()
            val startTime = calendar.time
            // Names the copy after the current local time down to the second, day first, with
            // ".png" appended. Two saves in the same second get the same name, and the second copy
            // overwrites the first because FileOutputStream truncates an existing file.
            val sdf = SimpleDateFormat(
                "dd-MM-yyyy-HH-mm-ss", Locale.getDefault()
            )
            var exportName: String =
                sdf.format(startTime)
            exportName += ".png"
            val path =
                Environment.getExternalStorageDirectory().toString() + File.separator + "Avatar Creator Factory"
            val dir = File(path)
            // exists() is checked first because mkdirs() returns false for a folder that already
            // exists. That way mkdirs() only decides the outcome when the folder is missing.
            if (dir.exists() || dir.mkdirs()) {
                val exported = File(dir, exportName)
                try {
                    FileInputStream(image).use { inputStream ->
                        FileOutputStream(exported).use { outputStream ->
                            val buffer = ByteArray(1024)
                            var length: Int
                            // read returns -1 at the end of the file, which ends the loop. Each
                            // chunk is written with its actual length, so the last partial buffer
                            // adds no stray bytes.
                            while ((inputStream.read(buffer).also { length = it }) > 0) {
                                outputStream.write(buffer, 0, length)
                            }
                            // Scanning the new path adds it to the media store so gallery apps can
                            // list it. The null callback means completion is not awaited.
                            MediaScannerConnection.scanFile(
                                activity, arrayOf<String?>(exported.absolutePath), null, null
                            )
                            // view must not be null here. The file has already been written when
                            // view!! runs, so a null view throws after a successful copy. The
                            // duration 6000 is a custom length in milliseconds.
                            val snackbar = Snackbar.make(
                                view!!, activity.getString(R.string.image_saved, exported.absolutePath),
                                6000
                            )
                            snackbar.setAction(
                                activity.getString(R.string.show),
                                ClickListener(activity, 4, exported.absolutePath)
                            )
                            snackbar.show()
                        }
                    }
                } catch (_: IOException) {
                    Toast.makeText(
                        activity.applicationContext,
                        R.string.error_saving_image,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity.applicationContext,
                    R.string.error_saving_image,
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Toast.makeText(
                activity.applicationContext,
                R.string.error_saving_image,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Copies any file by path into the same external folder saveImageToGallery uses, keeping the
     * file's name. It then scans the copy and shows a toast with the new path. A null path, a
     * folder that cannot be created or an I/O error each show the video export error toast.
     */
    fun exportFileToGallery(context: Context, filePath: String?) {
        if (filePath == null) {
            Toast.makeText(
                context.applicationContext,
                R.string.error_exporting_video,
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The name is everything after the last slash; "/data/clips/out.mp4" gives "out.mp4". A
        // path with no slash is used whole, because lastIndexOf returns -1 and the start becomes
        // 0. A file of the same name already in the folder is overwritten.
        val filename: String = filePath.substring(filePath.lastIndexOf("/") + 1)
        val path =
            Environment.getExternalStorageDirectory().toString() + File.separator + "Avatar Creator Factory"
        val directory = File(path)
        if (directory.exists() || directory.mkdirs()) {
            val exportedFile = File(directory, filename)
            try {

                FileInputStream(filePath).use { inputStream ->
                    FileOutputStream(exportedFile).use { outputStream ->

                        val buffer = ByteArray(1024)
                        var length: Int
                        while ((inputStream.read(buffer).also { length = it }) > 0) {
                            outputStream.write(buffer, 0, length)
                        }
                        MediaScannerConnection.scanFile(
                            context, arrayOf<String?>(exportedFile.absolutePath), null, null
                        )
                        Toast.makeText(
                            context.applicationContext,
                            context.getString(R.string.video_exported, exportedFile.absolutePath),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (_: IOException) {
                Toast.makeText(
                    context.applicationContext,
                    R.string.error_exporting_video,
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Toast.makeText(
                context.applicationContext,
                R.string.error_exporting_video,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Alpha falls from opaque to transparent over 1000 ms at constant speed, and REVERSE then
     * plays it back. Each full blink cycle therefore takes 2000 ms, and it repeats until the
     * animation is cleared, as hideView does.
     */
    fun createBlinkAnimation(): AlphaAnimation {
        val blink = AlphaAnimation(1f, 0f)
        blink.duration = 1000
        blink.interpolator = LinearInterpolator()
        blink.repeatCount = Animation.INFINITE
        blink.repeatMode = Animation.REVERSE
        return blink
    }

    /**
     * Copies the saved avatar into cache/shared under one fixed name, overwriting the previous
     * share. It sends the copy through ACTION_SEND as a FileProvider content URI, together with a
     * message text. The copy must sit in a path the provider with that authority is configured to
     * serve. A missing image or a folder that cannot be created makes the method return without
     * any toast.
     */
    fun shareImage(context: Context, filename: String?) {
        val image: File? = ImageFiles.getSavedImage(context, filename)
        if (image != null && image.exists()) {
            val fileToShare: File
            val path = File(context.cacheDir, "shared")
            if (path.exists() || path.mkdirs()) {
                fileToShare = File(path, "shared_avatar.png")
                try {
                    FileInputStream(image).use { input ->
                        FileOutputStream(fileToShare).use { output ->
                            input.copyTo(output)
                        }
                    }
                    val uri: Uri = FileProvider.getUriForFile(
                        context,
                        "albetra.rapsuperstar.avatarsmaker.provider",
                        fileToShare
                    )
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI
                    // without storage permission of its own. EXTRA_TEXT is the share_message and
                    // app_name strings plus a store link, formatted through video_share_email.
                    val shareIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "image/*"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        val message =
                            context.getString(R.string.share_message)
                        val app =
                            context.getString(R.string.app_name)
                        val website =
                            "https://play.google.com/store/apps/details?id=albetra.rapsuperstar.avatarsmaker"
                        val share = context.getString(R.string.video_share_email, message, app, website)
                        putExtra(Intent.EXTRA_TEXT, share)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    try {
                        context.startActivity(shareIntent)
                    } catch (_: ActivityNotFoundException) {
                        Toast.makeText(
                            context.applicationContext,
                            R.string.no_app,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (_: IOException) {
                    Toast.makeText(context.applicationContext, R.string.failed_share_image, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Sends a copy of the video directly to one app, chosen by package name. The file is first
     * copied to cache/shared under a fixed name, overwriting the last share, and exposed through
     * the same FileProvider authority. A missing source file surfaces as an IOException from
     * FileInputStream and shows a short toast. If that package has no activity for the intent,
     * resolveActivity returns null and nothing happens, with no toast.
     */
    fun shareVideo(context: Context, filePath: String, packageName: String) {
        val fileToShare: File
        val videoFile = File(filePath)
        val path = File(context.cacheDir, "shared")
        if (path.exists() || path.mkdirs()) {
            fileToShare = File(path, "shared_files.mp4")
            try {
                FileInputStream(videoFile).use { input ->
                    FileOutputStream(fileToShare).use { output ->
                        input.copyTo(output)
                    }
                }
                val uri = FileProvider.getUriForFile(
                    context, "albetra.rapsuperstar.avatarsmaker.provider", fileToShare
                )
                val intent = Intent(Intent.ACTION_SEND).apply {
                    // Assigning flags replaces any earlier ones, so NEW_TASK is set first and the
                    // read grant is added after it. NEW_TASK allows the start when context is not
                    // an activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    type = "video/*"
                    setPackage(packageName)
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Two listed packages also get a title extra. For one other listed package,
                    // the store link in the subject is replaced by an empty string, so its subject
                    // carries only the message and the app name.
                    if (packageName == "com.facebook.katana" || packageName == "com.google.android.youtube") {
                        putExtra(Intent.EXTRA_TITLE, context.getString(R.string.video_share_title))
                    }
                    putExtra(
                        Intent.EXTRA_SUBJECT, context.getString(
                            R.string.video_share_email,
                            context.getString(R.string.share_message),
                            context.getString(R.string.app_name),
                            if ((packageName == "com.zhiliaoapp.musically")) ""
                            else "https://play.google.com/store/apps/details?id=albetra.rapsuperstar.avatarsmaker"
                        )
                    )
                }
                try {
                    if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)

                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(
                        context.applicationContext,
                        R.string.no_app,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (_: IOException) {
                Toast.makeText(context.applicationContext, R.string.failed_share_video, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @JvmStatic
    fun moveSavedToFront(imagesList: MutableList<ImagePart>) {
        val partComparator = ComparatorByType(0)
        val partOrder = ComparatorWrapper(partComparator, 1)
        // The sort runs in place on imagesList. Afterwards only
        // the first part whose name contains "saved" moves to index 0, and the rest keep their
        // sorted order.
        Collections.sort(imagesList, partOrder)
        val savedPart = imagesList.firstOrNull { part: ImagePart ->
            part.imageName != null && part.imageName!!.contains("saved")
        }
        // At index 0 the saved part is drawn first by composeImages, so every other part is
        // painted over it. A list with no saved part is left exactly as sorted.
        if (savedPart != null) {
            imagesList.remove(savedPart)
            imagesList.add(0, savedPart)
        }
    }

    /**
     * Sorts the items in place, then sorts each item's own items list in place. Each level uses
     * its own ComparatorByType argument wrapped by ComparatorWrapper. Both levels are changed in
     * place, so callers holding these lists see the new order.
     */
    @JvmStatic
    fun sortItems(items: ArrayList<ImageItem>) {
        val itemComparator = ComparatorByType(1)
        val itemOrder = ComparatorWrapper(itemComparator, 2)
        Collections.sort(items, itemOrder)


        for (item in items) {

            val partArrayList = item.items
            val nameComparator = ComparatorByType(2)
            val nameOrder = ComparatorWrapper(nameComparator, 0)
            Collections.sort(partArrayList, nameOrder)
        }
    }

    /**
     * The view is set INVISIBLE before the fade starts. Its parent keeps drawing it while the
     * animation is attached, and once the fade ends the view is already hidden.
     * AnimationEndListener receives the view and 0, where fadeInView passes 1.
     */
    fun fadeOutView(context: Context, view: View) {
        view.clearAnimation()
        view.visibility = View.INVISIBLE
        val fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        fadeOutAnim.setAnimationListener(
            AnimationEndListener(
                view,
                0
            )
        )
        view.startAnimation(fadeOutAnim)
    }

    /**
     * Mirrors fadeOutView. Any running animation is cleared first so the fade-in does not mix with
     * an unfinished fade-out; the view is then shown and fade_in starts with an
     * AnimationEndListener given 1.
     */
    fun fadeInView(context: Context, view: View) {
        view.clearAnimation()
        view.visibility = View.VISIBLE
        val fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fadeInAnim.setAnimationListener(
            AnimationEndListener(
                view,
                1
            )
        )
        view.startAnimation(fadeInAnim)
    }

    /**
     * Plays the left_in animator set on the view and hands continuation to
     * ViewStateAnimatorListener with argument 1. The listener and target are both set before
     * start, so the set animates this view and the listener receives its callbacks.
     */
    fun animateThen(view: View, continuation: Runnable) {
        val leftIn = AnimatorInflater.loadAnimator(view.context, R.animator.left_in) as AnimatorSet
        leftIn.addListener(ViewStateAnimatorListener(view, continuation, 1))
        leftIn.setTarget(view)
        leftIn.start()
    }

    /**
     * Loads one part's bitmap, optionally tints it, and draws it onto the canvas. A part named
     * exactly cropped_image comes from the cache directory, a name containing "saved" from the
     * saved images folder, and any other name through BitmapLoader. A missing cached or saved file
     * falls back to BitmapLoader with 1.1.png. A null ctx or, outside the cropped case, a null
     * name throws; only OutOfMemoryError is caught, and it drops the part.
     */
    fun drawPart(ctx: Context?, part: ImagePart, orientation: Int, displayWidth: Int, displayHeight: Int, canvas: Canvas) {
        try {
            val ctx = ctx!!
            var bmp: Bitmap?
            if (part.imageName == "cropped_image") {
                val cachedFile = File(ctx.cacheDir, "cropped_image")
                if (cachedFile.exists()) {
                    bmp = BitmapFactory.decodeFile(cachedFile.absolutePath)
                    if (bmp != null) {
                        // Scaled to a square whose side is the display width in portrait and the
                        // height otherwise, matching the canvas from composeImages. A file that
                        // fails to decode leaves bmp null, and the part is not drawn.
                        bmp = Bitmap.createScaledBitmap(
                            bmp,
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) displayWidth else displayHeight,
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) displayWidth else displayHeight,
                            true
                        )
                    }
                } else {
                    bmp = BitmapLoader.loadPart(
                        ctx,
                        "1.1.png",
                        displayWidth,
                        displayHeight,
                        orientation,
                        false,
                        false
                    )
                }
            } else if (part.imageName!!.contains("saved")) {
                val savedDir = File(ctx.filesDir, "saved images")
                if (savedDir.exists()) {
                    val file = File(savedDir, part.imageName!!)
                    if (file.exists()) {
                        bmp = BitmapFactory.decodeFile(file.absolutePath)
                        if (bmp != null) {
                            bmp = Bitmap.createScaledBitmap(
                                bmp,
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) displayWidth else displayHeight,
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) displayWidth else displayHeight,
                                true
                            )
                        }
                    } else {
                        bmp = BitmapLoader.loadPart(
                            ctx,
                            "1.1.png",
                            displayWidth,
                            displayHeight,
                            orientation,
                            false,
                            false
                        )
                    }
                } else {
                    bmp = BitmapLoader.loadPart(
                        ctx,
                        "1.1.png",
                        displayWidth,
                        displayHeight,
                        orientation,
                        false,
                        false
                    )
                }
            } else {
                bmp = BitmapLoader.loadPart(
                    ctx,
                    part.imageName!!,
                    displayWidth,
                    displayHeight,
                    orientation,
                    false,
                    false
                )
            }
            if (bmp != null) {
                val knownBmp = bmp!!
                val paint = Paint()
                var croppedSegment: SparseArray<Any> = SparseArray()
                // A color of -1 skips tinting. Saved parts, and parts other than the one numbered
                // PartIndex.arrayIndex[0], are tinted through a LightingColorFilter on the paint.
                // Only the matching part has its detected segment tinted by ColorTinter.
                if (part.color != -1) {
                    if (!part.imageName!!.contains("saved")) {
                        val targetIndex = PartIndex.arrayIndex[0]
                        // The number here is the text before the first dot, without the minus one
                        // used in fillMissingParts. A name with no dot makes substring throw and
                        // counts as no match. A non-numeric prefix throws NumberFormatException,
                        // which is not caught.
                        val isCorrectPart = try {
                            targetIndex == part.imageName!!
                                .substring(0, part.imageName!!.indexOf("."))
                                .toInt()
                        } catch (_: StringIndexOutOfBoundsException) {
                            false
                        }
                        if (isCorrectPart) {
                            // Tint only the cropped segment and draw it at its original position.
                            croppedSegment = SparseArray()
                            val region =
                                BitmapSegmenter.findSegment(knownBmp)
                            val croppedBmp: Bitmap? =
                                if (region != null) BitmapSegmenter.cropSegment(
                                    knownBmp,
                                    region,
                                    true
                                )
                                else null
                            if (croppedBmp != null) {
                                croppedSegment.put(0, croppedBmp)
                                // Only the left and top entries are read when drawing; the other
                                // four are stored alongside them.
                                val coordinates =
                                    intArrayOf(
                                        region!!.left,
                                        region.top,
                                        region.right,
                                        region.bottom,
                                        region.startX,
                                        region.endY
                                    )
                                croppedSegment.put(1, coordinates)
                            }
                            // When no segment is found, croppedSegment stays empty and the matching
                            // part is drawn at 0,0 with a plain paint, so it is not tinted at all.
                            if (croppedSegment.size() > 0) {
                                val segmentBitmap = croppedSegment[0] as Bitmap?
                                bmp = ColorTinter.tint(part.color, segmentBitmap!!)
                            }
                        } else {
                            // LightingColorFilter multiplies each pixel's red, green and blue by
                            // the color's channels and adds 1 to blue only. White areas therefore
                            // take on the part color, black stays black, and alpha is unchanged.
                            paint.colorFilter = LightingColorFilter(part.color, 1)
                        }
                    } else {
                        paint.colorFilter = LightingColorFilter(part.color, 1)
                    }
                }
                // When a segment exists, only the tinted segment is drawn, at its region's left
                // and top; the full part bitmap is not drawn in that case.
                if (croppedSegment.size() > 0) {
                    val coordinates = croppedSegment[1] as IntArray?
                    canvas.drawBitmap(
                        bmp!!,
                        coordinates!![0].toFloat(),
                        coordinates[1].toFloat(),
                        paint
                    )
                } else {
                    if (bmp != null) canvas.drawBitmap(bmp!!, 0f, 0f, paint)
                }
            }
        } catch (_: OutOfMemoryError) { }
    }

}

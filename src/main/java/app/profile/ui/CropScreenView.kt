/*
 * Builds the crop screen from its layout, binds its toolbar icons and nine bottom-nav items to
 * numbered CropClickListener actions, and observes two values of a CropViewModel scoped to the
 * hosting activity. The host must hand over an ActivityHolder through setListener, because
 * onCropResult does nothing on a successful crop while listener is null. onCropResult takes the
 * finished crop. If the source Uri names the wallpaper flow, the result bitmap goes to the device
 * wallpaper. Otherwise it is assigned to image slot 0, the shared ViewModel is reset and control
 * returns to the screen stored in cropFrom.
 */
package app.profile.ui

import android.app.WallpaperManager
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import albetra.core.R
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.ViewModelProvider
import app.binding.CropScreenBinding
import app.cropper.CropImageView
import app.dialogs.ActionClickListener
import app.dialogs.AlertDialogHolder
import app.dialogs.ImageUtils
import app.dialogs.ShareBitmapClickListener
import app.tasks.ActivityHolder
import toast.ToastHelper
import viewbind.ViewFinder
import com.google.android.material.imageview.ShapeableImageView
import java.io.IOException
import screens.Screen
import albetra.core.types.Screen as ScreenType

class CropScreenView @JvmOverloads constructor(context: Context) : Screen(context) {

    /**
     * Holds the nine bottom-nav items, the record button and the two containers. It is filled once
     * in init and never replaced.
     */
    @JvmField
    val binding: CropScreenBinding

    /**
     * uriCompleteListener and cropCompleteListener are two distinct CropCallback objects, each
     * built around this screen in init.
     */
    @JvmField
    val uriCompleteListener: CropCallback

    @JvmField
    val cropCompleteListener: CropCallback

    /**
     * Obtained from ViewModelProvider with the activity as owner, so every CropScreenView in that
     * activity shares it and it outlives the removal of this screen. This is why onCropResult
     * clears its values.
     */
    @JvmField
    val viewModel: CropViewModel

    /**
     * onCropResult passes this same tag to findScreen and removeScreen, so changing it here alone
     * breaks those lookups.
     */
    override fun getScreenTag() = "SCREEN_CROP"

    override fun onRecordingStopped() {
        ImageUtils.hideView(binding.btnScreenRecordCrop as AppCompatImageView)
    }

    /**
     * A new blink animation is created on every start. The button begins GONE from init, so this
     * call is what makes it visible.
     */
    override fun onRecordingStarted() {
        val animation = ImageUtils.createBlinkAnimation()
        ImageUtils.showViewWithAnimation(binding.btnScreenRecordCrop as AppCompatImageView, animation)
    }

    /**
     * Set by the host through setListener. The success paths of onCropResult read it and stop
     * quietly while it is null.
     */
    @JvmField
    var listener: ActivityHolder? = null

    init {
        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // a single child of this screen.
        val view = LayoutInflater.from(context).inflate(R.layout.crop_screen_view, this, false)
        addView(view)

        // Every child view of the layout is required; a missing one is reported by its resource name.
        val view1 = ViewFinder.find(R.id.view_bottom_nav1, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav1))
        val view2 = ViewFinder.find(R.id.view_bottom_nav2, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav2))
        val view3 = ViewFinder.find(R.id.view_bottom_nav3, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav3))
        val view4 = ViewFinder.find(R.id.view_bottom_nav4, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav4))
        val view5 = ViewFinder.find(R.id.view_bottom_nav5, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav5))
        val view6 = ViewFinder.find(R.id.view_bottom_nav6, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav6))
        val view7 = ViewFinder.find(R.id.view_bottom_nav7, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav7))
        val view8 = ViewFinder.find(R.id.view_bottom_nav8, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav8))
        val view9 = ViewFinder.find(R.id.view_bottom_nav9, view) as ConstraintLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_bottom_nav9))
        // The four toolbar views are found by numeric id instead of R.id and are not stored in
        // binding. They are needed only to attach their click listeners below.
        val backIcon = ViewFinder.find(2131296393, view) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296393))
        val applyText = ViewFinder.find(2131296394, view) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296394))
        val rotateIcon = ViewFinder.find(2131296395, view) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296395))
        val flipIcon = ViewFinder.find(2131296396, view) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296396))
        val btnScreenRecordCrop = ViewFinder.find(R.id.ic_screen_record_crop, view) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ic_screen_record_crop))
        val cropContainer = ViewFinder.find(R.id.crop_container, view) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.crop_container))
        val secondaryContainer = ViewFinder.find(R.id.secondary_container, view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.secondary_container))

        // Only the views used after init are kept. The toolbar views stay local to this block.
        val binding = CropScreenBinding()
        binding.view1 = view1
        binding.view2 = view2
        binding.view3 = view3
        binding.view4 = view4
        binding.view5 = view5
        binding.view6 = view6
        binding.view7 = view7
        binding.view8 = view8
        binding.view9 = view9
        binding.btnScreenRecordCrop = btnScreenRecordCrop
        binding.cropContainer = cropContainer
        binding.secondaryContainer = secondaryContainer
        this.binding = binding

        uriCompleteListener = CropCallback(this)
        cropCompleteListener = CropCallback(this)

        // The context must be an AppCompatActivity. The cast throws ClassCastException for any
        // other Context, such as an application context.
        val activity = context as AppCompatActivity
        viewModel = ViewModelProvider(activity).get(CropViewModel::class.java)

        // Action codes follow the order of this list, not the view numbers: view5 gets 8, view8
        // gets 9 and view4 gets 10. CropClickListener's handling of each code must match this
        // mapping.
        btnScreenRecordCrop.setOnClickListener(CropClickListener(this, 0))
        btnScreenRecordCrop.visibility = View.GONE
        applyText.setOnClickListener(CropClickListener(this, 1))
        backIcon.setOnClickListener(CropClickListener(this, 2))
        flipIcon.setOnClickListener(CropClickListener(this, 3))
        rotateIcon.setOnClickListener(CropClickListener(this, 4))
        view1.setOnClickListener(CropClickListener(this, 5))
        view2.setOnClickListener(CropClickListener(this, 6))
        view3.setOnClickListener(CropClickListener(this, 7))
        view5.setOnClickListener(CropClickListener(this, 8))
        view8.setOnClickListener(CropClickListener(this, 9))
        view4.setOnClickListener(CropClickListener(this, 10))
        view6.setOnClickListener(CropClickListener(this, 11))
        view7.setOnClickListener(CropClickListener(this, 12))
        view9.setOnClickListener(CropClickListener(this, 13))

        // Both values are observed for the life of this screen. Each goes through a
        // CallbackAdapter wrapping a CropStateHandler, keyed 0 for cropRequest and 1 for
        // cornersRounded.
        observe(viewModel.cropRequest, CallbackAdapter(0, CropStateHandler(this, 0)))
        observe(viewModel.cornersRounded, CallbackAdapter(0, CropStateHandler(this, 1)))
    }

    fun setListener(l: ActivityHolder?) {
        listener = l
    }

    /**
     * Receives the crop result Uri or an error. It returns at once when no view tagged
     * TAG_CROP_VIEW is inside cropContainer. The wallpaper test looks at the crop view's source
     * imageUri, while the bitmap is decoded from the uri argument. With no error and a null source
     * imageUri, neither branch runs and no message is shown.
     */
    fun onCropResult(uri: Uri?, error: Exception?) {
        val ctx = context
        val cropView = (binding.cropContainer as FrameLayout).findViewWithTag<CropImageView>("TAG_CROP_VIEW") ?: return

        val failed = error != null
        val imageUri = cropView.imageUri
        cropView.cropPoints
        cropView.cropRect
        cropView.rotatedDegrees
        cropView.wholeImageRect

        if (!failed && imageUri != null) {
            val input = imageUri.toString()
            // Crops started from the wallpaper flow are applied as the device wallpaper
            if (input.contains("wallpaper", false)) {
                // If listener is null, or the wallpaper service ("wallpaper" is
                // Context.WALLPAPER_SERVICE) returns null, the wallpaper path ends with no message
                // at all.
                val listener = this.listener
                if (listener != null) {
                    val activity = listener.activity
                    val wallpaperManager = activity.getSystemService("wallpaper") as WallpaperManager?
                    if (wallpaperManager != null) {
                        // use closes the stream after decoding. openInputStream reports a missing
                        // file as FileNotFoundException, which is an IOException, so that case
                        // gives a null bitmap here. decodeStream also returns null for data it
                        // cannot decode. Either way control reaches the error toast below.
                        val bitmap = try {
                            activity.contentResolver.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }
                        } catch (e: IOException) {
                            null
                        }
                        if (bitmap != null) {
                            // On API 24 and later the user picks the target in a dialog. Below
                            // that, the bitmap is applied directly with setBitmap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // For a finishing activity, neither a dialog nor any message is
                                // shown.
                                if (activity.isFinishing) {
                                    return
                                }
                                // Let the user choose where the wallpaper is applied
                                val dialogView = LayoutInflater.from(activity).inflate(2131492935, null, false)
                                val bothScreensOption = ViewFinder.find(2131296487, dialogView) as ConstraintLayout?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296487))
                                val homeScreenOption = ViewFinder.find(2131296488, dialogView) as ConstraintLayout?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296488))
                                val lockScreenOption = ViewFinder.find(2131296489, dialogView) as ConstraintLayout?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296489))
                                // These lookups keep no reference and only check that the views
                                // exist. Each one throws if its view is missing, except the
                                // Guideline lookup, which allows it to be absent.
                                ViewFinder.find(2131296652, dialogView) as Guideline?
                                val closeButton = ViewFinder.find(2131296712, dialogView) as AppCompatImageView?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296712))
                                ViewFinder.find(2131296721, dialogView) as AppCompatImageView?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296721))
                                ViewFinder.find(2131296722, dialogView) as AppCompatImageView?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296722))
                                ViewFinder.find(2131296723, dialogView) as AppCompatImageView?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296723))
                                val previewImage = ViewFinder.find(2131296764, dialogView) as ShapeableImageView?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131296764))
                                ViewFinder.find(2131297107, dialogView) as AppCompatTextView?
                                    ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(2131297107))

                                val builder = AlertDialog.Builder(activity)
                                builder.setView(dialogView)
                                // The preview shows the same decoded bitmap that the three option
                                // listeners receive.
                                previewImage.setImageBitmap(bitmap)
                                val dialog = AlertDialogHolder.show(activity, builder)
                                // The listeners are attached after show because each takes the
                                // dialog that show returns. The home, lock and both-screens
                                // options pass codes 0, 1 and 2.
                                closeButton.setOnClickListener(ActionClickListener(dialog, 11))
                                homeScreenOption.setOnClickListener(ShareBitmapClickListener(dialog, activity, bitmap, 0))
                                lockScreenOption.setOnClickListener(ShareBitmapClickListener(dialog, activity, bitmap, 1))
                                bothScreensOption.setOnClickListener(ShareBitmapClickListener(dialog, activity, bitmap, 2))
                                // Returning here skips both the setBitmap path below and the error
                                // toast.
                                return
                            }
                            try {
                                // Only a successful setBitmap shows the long confirmation toast
                                // and skips the error toast.
                                wallpaperManager.setBitmap(bitmap)
                                Toast.makeText(activity.applicationContext, 2131820965, Toast.LENGTH_LONG).show()
                                return
                            } catch (e: IOException) {
                                // falls through to the error message
                            }
                        }
                        // Reached when decoding produced no bitmap or setBitmap threw. The toast
                        // is shown through ToastHelper with the activity as context.
                        ToastHelper.show(activity, R.string.image_edit_error, Toast.LENGTH_LONG)
                    }
                }
            } else {
                val listener = this.listener
                if (listener != null) {
                    val activity = listener.activity
                    // bitmapCache must be non-null, since !! throws otherwise. The old entry is
                    // dropped before slot 0 receives the new image.
                    activity.bitmapCache!!.remove("maincropped_image")
                    activity.assignImageToSlot(0, "cropped_image")
                    // The listener is read again, so if assignImageToSlot cleared it, the reset and the
                    // screen close are skipped.
                    val currentListener = this.listener
                    if (currentListener != null) {
                        val mainActivity = currentListener.activity
                        // The ViewModel outlives this screen, so cropRequest is set to null and
                        // cornersRounded to false here. Without this reset, a later crop screen in
                        // the same activity would still hold these values.
                        val screen = mainActivity.findScreen("SCREEN_CROP")
                        if (screen is CropScreenView) {
                            val cropViewModel = screen.viewModel
                            cropViewModel.cropRequest.value = null
                            cropViewModel.cornersRounded.value = false
                        }
                        // The crop screen is removed before the previous screen is shown. cropFrom
                        // is read by showScreen before it is reset on the next line, so those two
                        // lines cannot swap.
                        mainActivity.removeScreen("SCREEN_CROP")
                        // Goes back to the screen recorded in cropFrom, then clears it to 0.
                        mainActivity.showScreen(mainActivity.cropFrom)
                        mainActivity.cropFrom = ScreenType.MAIN
                    }
                }
            }
        } else if (failed && error != null) {
            Toast.makeText(ctx.applicationContext, R.string.image_edit_error, Toast.LENGTH_SHORT).show()
        }
    }
}

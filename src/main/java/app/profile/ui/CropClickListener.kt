package app.profile.ui

import android.view.View
import android.widget.FrameLayout
import app.cropper.CropImageView

/**
 * Crop screen taps: 0 record toggle, 1 apply (crop), 2 back to the screen the crop came from,
 * 3 flip, 4 rotate. The bottom row codes 5 to 13 have no action.
 */
class CropClickListener(private val screen: CropScreenView, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val cropView = (screen.binding.cropContainer as FrameLayout).findViewWithTag<CropImageView>("TAG_CROP_VIEW")
        when (action) {
            0 -> screen.listener?.activity?.toggleScreenRecording()
            1 -> cropView?.croppedImageAsync()
            2 -> {
                val activity = screen.listener?.activity ?: return
                activity.showScreen(activity.cropFrom)
            }
            3 -> cropView?.flipImageHorizontally()
            4 -> cropView?.rotateImage(90)
        }
    }
}

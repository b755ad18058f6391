package app.profile.ui

import android.widget.FrameLayout
import app.cropper.CropImageView

/**
 * Follows the crop view model on the crop screen. Mode 0 (the request) puts a new crop view tagged
 * "TAG_CROP_VIEW" with the request's options into the container and loads its image, or only
 * removes the old one for a null request; mode 1 (cornersRounded) sets the view's rounding.
 */
class CropStateHandler(private val screen: CropScreenView, private val mode: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // Screens closed earlier still observe the activity's model; only the shown one follows it.
        if (screen.parent == null) return
        val container = screen.binding.cropContainer as FrameLayout
        val current = container.findViewWithTag<CropImageView>("TAG_CROP_VIEW")
        if (mode == 0) {
            if (current != null) container.removeView(current)
            val request = value as CropImageUri? ?: return
            val cropView = CropImageView(screen.context)
            cropView.tag = "TAG_CROP_VIEW"
            cropView.options = request.cropOptions
            cropView.setOnSetImageUriCompleteListener(screen.uriCompleteListener)
            cropView.setOnCropImageCompleteListener(screen.cropCompleteListener)
            container.addView(cropView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            if (request.uri != null) cropView.setImageUriAsync(request.uri)
        } else if (current != null) {
            current.options.cornersRounded = value as Boolean? ?: false
            current.invalidate()
        }
    }
}

package app.profile.ui

import android.net.Uri
import app.cropper.CropImageView

/** Hands the crop view's completions to the crop screen; a failed load ends like a failed crop. */
class CropCallback(private val screen: CropScreenView) :
    CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    override fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?) {
        if (error != null) screen.onCropResult(null, error)
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        screen.onCropResult(result.uriContent, result.error)
    }
}

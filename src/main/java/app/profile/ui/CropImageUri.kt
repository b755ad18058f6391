/*
 * Pairs a nullable image Uri with a set of CropImageOptions.
 */
package app.profile.ui

import android.net.Uri
import albetra.utils.cropper.CropImageOptions

data class CropImageUri(@JvmField val uri: Uri?, @JvmField val cropOptions: CropImageOptions)

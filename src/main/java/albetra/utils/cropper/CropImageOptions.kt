package albetra.utils.cropper

import android.net.Uri

/**
 * How one crop is made: the window's aspect ratio (kept when fixAspectRatio), where the result is
 * written (a cache file when customOutputUri is null), its largest size (0 = no limit) and whether
 * its corners are rounded.
 */
class CropImageOptions {
    @JvmField var aspectRatioX = 1
    @JvmField var aspectRatioY = 1
    @JvmField var fixAspectRatio = false
    @JvmField var customOutputUri: Uri? = null
    @JvmField var maxResultWidth = 0
    @JvmField var maxResultHeight = 0
    @JvmField var cornersRounded = false
}

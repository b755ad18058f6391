package dialogs

import albetra.core.activity.MainActivity

/** The loading overlay shown while an ad is on its way. */
class LoadingDialog(private val activity: MainActivity) {
    fun show() = MainActivity.showLoading(activity)

    fun hide() = MainActivity.hideLoading(activity)
}

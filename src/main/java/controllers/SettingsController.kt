package controllers

import albetra.core.activity.MainActivity
import albetra.image_editor.widget.ImageEditorSettings
import app.profile.ui.SettingsScreen
import app.holder.FourValueHolder

/**
 * The settings screen's listener: the activity and the screen its clicks act on.
 */
class SettingsController(@JvmField val activity: MainActivity, @JvmField val screen: SettingsScreen) {

    /** The second debug switch: the editor's debug mode (set from the stored debug flag at start). */
    fun setDebugPurchases(enabled: Boolean) {
        ((activity.binding!!.third as FourValueHolder).e as ImageEditorSettings).setDebug(enabled)
    }
}

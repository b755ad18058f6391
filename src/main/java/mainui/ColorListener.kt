package mainui

import albetra.core.activity.MainActivity

/**
 * The colour panel's picker: a colour the user picks (or sets with the brightness bar) tints the
 * current category's part. The picker's own initial and reset colours are not applied.
 */
class ColorListener(private val activity: MainActivity) : com.skydoves.colorpickerview.listeners.ColorListener {
    override fun onColorSelected(color: Int, fromUser: Boolean) {
        if (fromUser) {
            activity.applyColorToSelection(color)
        }
    }
}

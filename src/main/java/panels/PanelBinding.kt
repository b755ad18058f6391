package panels

import android.view.View

/**
 * Five views of a panel: the toolbar's five buttons, or the colour panel (root, brightness bar,
 * layout, colour picker, close button).
 */
class PanelBinding(
    @JvmField val first: View,
    @JvmField val second: View,
    @JvmField val third: View,
    @JvmField val fourth: View,
    @JvmField val fifth: View
)

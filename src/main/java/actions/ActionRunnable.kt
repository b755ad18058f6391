package actions

import app.gallery.ui.ImageHolder
import app.tasks.MainActivityCallback

/**
 * mode 7: the end of a category cell's press animation selects that category. The cell is marked
 * selected again, as the animation clears it and an unchanged selection is not rebound.
 */
class ActionRunnable(val callback: MainActivityCallback, mode: Int, val holder: ImageHolder) : Runnable {
    override fun run() {
        callback.setSelectedIndex(holder.absoluteAdapterPosition)
        holder.itemView.isSelected = true
    }
}

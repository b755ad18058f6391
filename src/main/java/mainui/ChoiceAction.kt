package mainui

import albetra.core.activity.MainActivity
import app.data.AppContainer
import app.tasks.ActivityHolder
import mainscreen.GalleryActionRunnable

/**
 * A choice of the dialog shown after an image was saved into gallery slot [slot]
 * (MainActivity.showChoiceDialog): 0 shares the saved image, 1 saves a copy to a folder.
 */
class ChoiceAction(private val activity: MainActivity, private val slot: Int, private val choice: Int) : Runnable {
    override fun run() {
        val name = AppContainer.session.slots[slot] ?: return
        GalleryActionRunnable(ActivityHolder(activity, 6), name, choice).run()
    }
}

/*
 * Runs one of two ProfileView actions chosen by code. Code 0 rebinds every adapter item with an
 * UPDATE_BACKGROUND payload, and any other code switches the host MainActivity, reached through
 * the screen's listener, to the premium screen.
 */
package app.tasks

import albetra.core.types.Screen
import android.app.Activity
import app.profile.ui.ProfileView
import albetra.core.activity.MainActivity
import app.holder.TwoValueHolder

/**
 * Задачи экранных функций.
 *
 * @property screen ссылка на текущую [ProfileView]
 * @property action код действия (см. константы ниже)
 */
class ScreenTask(
    val screen: ProfileView,
    val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            REFRESH_BACKGROUND_STRIP -> {
                val adapter = screen.adapter
                // The range covers the whole adapter, and the payload lets bound rows apply a
                // partial update; with 0 items, nothing is notified.
                adapter.notifyItemRangeChanged(
                    0,
                    adapter.itemCount,
                    "UPDATE_BACKGROUND"
                )
            }
            else -> {
                if (!(screen.context as Activity).isFinishing) {
                    // Without a listener there is no host activity to switch, so the task ends
                    // quietly.
                    val listener = screen.listener ?: return
                    val hostActivity = (listener as TwoValueHolder).d as MainActivity
                    // premiumFrom is read before showScreen changes currentScreen.
                    hostActivity.premiumFrom = hostActivity.currentScreen
                    hostActivity.showScreen(Screen.PREMIUM)
                }
            }
        }
    }

    companion object {
        const val REFRESH_BACKGROUND_STRIP = 0
        const val OPEN_PREMIUM_FROM_PROFILE = 1
    }
}

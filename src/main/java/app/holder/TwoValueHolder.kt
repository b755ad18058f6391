package app.holder

import albetra.core.activity.MainActivity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.profile.ui.ProfileView
import app.tasks.ScreenTask

/**
 * Two holders under one name: the profile screen's listener (d the activity, c the ProfileView)
 * and the span-count dialog's binding (c its root, d its edit text).
 */
class TwoValueHolder {
    @JvmField val c: Any
    @JvmField val d: Any

    constructor(activity: MainActivity, screen: ProfileView) {
        d = activity
        c = screen
    }

    constructor(root: FrameLayout, card: ConstraintLayout, edit: AppCompatEditText, close: AppCompatImageView) {
        c = root
        d = edit
    }

    /** The subscription card: opens the premium screen, which returns here. */
    fun openPremium() {
        ScreenTask(c as ProfileView, ScreenTask.OPEN_PREMIUM_FROM_PROFILE).run()
    }
}

/*
 * Inflates the settings layout, wraps its views in a binding, and seeds the checkboxes, sound icon
 * and span count from the session and stored preferences. It wires each listed row to a
 * SettingsClickListener carrying that row's position code. The record button stays hidden until
 * recording starts, then blinks, and hides again when recording stops. The controller stays null
 * until setListener is called.
 */
package app.profile.ui

import albetra.core.R
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import app.data.AppContainer
import app.dialogs.ImageUtils
import controllers.SettingsController
import databinding.SettingsScreenBinding
import screens.Screen

/**
 * The settings screen (1). Its rows carry SettingsClickListener codes 0 to 9 in the order of ids
 * below; the switches start from the stored values.
 */
class SettingsScreen(context: Context) : Screen(context) {

    @JvmField
    var listener: SettingsController? = null
    val binding: SettingsScreenBinding

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.settings_screen, this, false)
        addView(root)
        // The !! make a missing id fail when the screen is built rather than at first use.
        binding = SettingsScreenBinding(
            root.findViewById<AppCompatImageView>(R.id.settings_record_button)!!,
            root.findViewById<LinearLayout>(R.id.settings_debug_panel_one)!!,
            root.findViewById<LinearLayout>(R.id.settings_debug_panel_two)!!,
            root.findViewById<AppCompatCheckBox>(R.id.settings_debug_purchases_check)!!,
            root.findViewById<AppCompatCheckBox>(R.id.settings_debug_check)!!,
            root.findViewById<AppCompatImageView>(R.id.settings_sound_icon)!!,
            root.findViewById<TextView>(R.id.settings_span_count_text)!!
        )
        val session = AppContainer.session
        // The store is cast straight to SharedPreferences, and both checkboxes mirror the same
        // session debug flag.
        val prefs = session.store.value as SharedPreferences
        binding.debugPurchasesCheck.isChecked = session.debug
        binding.checkboxOne.isChecked = session.debug
        binding.soundIcon.isSelected = prefs.getBoolean("PREF_PLAY_SOUNDS", true)
        // Defaults apply when nothing is stored: sounds on, and a span count of 4 shown as "4".
        binding.spanCountText.text = prefs.getInt("PREF_SPAN_COUNT", 4).toString()
        binding.recordButton.visibility = View.GONE
        val ids = intArrayOf(
            R.id.settings_back_button, R.id.settings_record_button, R.id.settings_title,
            R.id.settings_debug_purchases_row, R.id.settings_debug_purchases_check,
            R.id.settings_debug_row, R.id.settings_debug_check, R.id.settings_span_count_row,
            R.id.settings_profile_row, R.id.settings_sound_row
        )
        // The array index is the code, so reordering ids changes what each row does; the
        // span-count row, at index 7, gets code 7.
        for (code in ids.indices) {
            root.findViewById<View>(ids[code])!!.setOnClickListener(SettingsClickListener(this, code))
        }
    }

    fun setListener(listener: SettingsController?) {
        this.listener = listener
    }

    override fun getScreenTag(): String = "SCREEN_SETTINGS"

    override fun onRecordingStarted() {
        ImageUtils.showViewWithAnimation(binding.recordButton, ImageUtils.createBlinkAnimation())
    }

    override fun onRecordingStopped() {
        ImageUtils.hideView(binding.recordButton)
    }
}

package stickers

import albetra.common.widgets.StrokedTextView
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.progressindicator.LinearProgressIndicator

/** The store's sticker panel: five packs, each with a buy button, icon, progress and label. */
class StickerPackBinding(
    @JvmField val root: View,
    button1: LinearLayout, button2: LinearLayout, button3: LinearLayout, button4: LinearLayout, button5: LinearLayout,
    @JvmField val icon1: AppCompatImageView,
    @JvmField val icon2: AppCompatImageView,
    @JvmField val icon3: AppCompatImageView,
    @JvmField val icon4: AppCompatImageView,
    @JvmField val icon5: AppCompatImageView,
    progress1: LinearProgressIndicator, progress2: LinearProgressIndicator, progress3: LinearProgressIndicator,
    progress4: LinearProgressIndicator, progress5: LinearProgressIndicator,
    @JvmField val label1: StrokedTextView,
    @JvmField val label2: StrokedTextView,
    @JvmField val label3: StrokedTextView,
    @JvmField val label4: StrokedTextView,
    @JvmField val label5: StrokedTextView
)

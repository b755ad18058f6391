package bindings

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import holders.FramesBinding
import stickers.StickerPackBinding

/** The store screen's views: record button, the three tabs and the three panels. */
class LayoutBinding {
    lateinit var btnScreenRecordStore: AppCompatImageView
    lateinit var filtersTab: LinearLayout
    lateinit var framesTab: LinearLayout
    lateinit var stickersTab: LinearLayout
    lateinit var filtersBinding: FramesBinding
    lateinit var framesBinding: FramesBinding
    lateinit var stickersBinding: StickerPackBinding
}

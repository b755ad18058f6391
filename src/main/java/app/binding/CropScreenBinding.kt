package app.binding

import android.view.View

/** The views of the crop screen that are reached after its init. */
class CropScreenBinding {
    @JvmField var view1: View? = null
    @JvmField var view2: View? = null
    @JvmField var view3: View? = null
    @JvmField var view4: View? = null
    @JvmField var view5: View? = null
    @JvmField var view6: View? = null
    @JvmField var view7: View? = null
    @JvmField var view8: View? = null
    @JvmField var view9: View? = null
    @JvmField var btnScreenRecordCrop: View? = null
    @JvmField var cropContainer: View? = null
    @JvmField var secondaryContainer: View? = null
}

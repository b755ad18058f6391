// Stand-in for library code that R8 merged into app.holder.TaggedHolder (androidx.core ContentInfoCompat
// and SoftwareKeyboardControllerCompat before API 30): holds the wrapped value.
package app.picker

import android.view.ContentInfo

class PickerCallback(val tag: Int, val value: Any?) {
    constructor(info: ContentInfo) : this(0, info)
}

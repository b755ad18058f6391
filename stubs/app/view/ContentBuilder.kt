// Stand-in for library code that R8 merged into app.holder.TaggedHolder (androidx.core ContentInfoCompat
// builder and SoftwareKeyboardControllerCompat on API 30+).
package app.view

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController

interface ContentCallback

interface ContentBuilder {
    fun build(): ContentInfoHolder
    fun setExtras(bundle: Bundle)
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
}

class ContentInfoHolder(val content: Any)

class ViewHelper(val tag: Int, var view: View?) {
    var insetsController: WindowInsetsController? = null
}

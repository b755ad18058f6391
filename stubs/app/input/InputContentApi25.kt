// Stand-in for library code that R8 merged into app.holder.TaggedHolder (androidx.core InputContentInfoCompat on API 25+):
// backed by the platform InputContentInfo.
package app.input

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class InputContentApi25(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
    val info = InputContentInfo(contentUri, description, linkUri)
}

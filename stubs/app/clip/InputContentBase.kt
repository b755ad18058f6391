// Stand-in for library code that R8 merged into app.holder.TaggedHolder (androidx.core InputContentInfoCompat before API 25).
package app.clip

import android.content.ClipDescription
import android.net.Uri

open class InputContentBase(val contentUri: Uri, val description: ClipDescription, val linkUri: Uri?)

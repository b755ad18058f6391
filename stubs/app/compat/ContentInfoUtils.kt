// Stand-in for library code that R8 merged into app.holder.TaggedHolder (androidx.core ContentInfoCompat's
// API 31 calls).
package app.compat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

object ContentInfoUtils {
    @JvmStatic
    fun createBuilder(clip: ClipData, source: Int) = ContentInfo.Builder(clip, source)

    @JvmStatic
    fun setExtras(builder: ContentInfo.Builder, extras: Bundle) = builder.setExtras(extras)

    @JvmStatic
    fun setLinkUri(builder: ContentInfo.Builder, uri: Uri?) = builder.setLinkUri(uri)

    @JvmStatic
    fun setFlags(builder: ContentInfo.Builder, flags: Int) = builder.setFlags(flags)
}

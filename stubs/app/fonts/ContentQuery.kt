// Stand-in for library code that R8 merged into app.holder.TaggedHolder (androidx.core FontProvider's content query wrapper).
package app.fonts

import android.database.Cursor
import android.net.Uri

interface ContentQuery {
    fun query(uri: Uri?, projection: Array<out String>?, selectionArgs: Array<out String>?): Cursor?
    fun close()
}

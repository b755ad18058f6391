// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit storage helpers).
package app.dbutil

import app.db.Database

object DbHelpers {
    @JvmStatic
    fun endTransaction(database: Database) = database.db.endTransaction()

    @JvmStatic
    fun close(database: Database) = database.db.close()
}

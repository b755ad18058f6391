// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit storage database):
// a database, a connection over it and a statement run on it.
package app.db

import android.database.sqlite.SQLiteDatabase
import java.io.Closeable

class Database(val db: SQLiteDatabase)

class ConnectionWrapper(val database: Database) : Closeable {
    override fun close() {}
}

interface StatementHolder {
    fun run(connection: ConnectionWrapper)
}

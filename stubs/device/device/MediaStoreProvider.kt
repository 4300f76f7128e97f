// Stand-in for the device's media store (authority "media"), which Robolectric has none of: one row a
// video file (_id, _data, title, album) in SQLite, answering the app's queries and deletes for real.
package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class MediaStoreProvider : ContentProvider() {
    lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, album TEXT)")
        return true
    }

    /**
     * Query, insert and delete ignore the URI and all act on the one video table.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            db.query("video", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("video", null, values))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = db.delete("video", selection, selectionArgs)

    /**
     * Update changes no row and reports 0, unlike the platform media store, which applies updates.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}

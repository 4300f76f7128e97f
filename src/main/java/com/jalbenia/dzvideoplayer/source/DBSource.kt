/*
 * Keeps one writable SQLite handle from FavDatabase and runs query, insert and delete against the
 * table named in DatabaseModel. The handle opens at construction. After closeDatabase,
 * openDatabase must be called before any further call.
 */
package com.jalbenia.dzvideoplayer.source

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.jalbenia.dzvideoplayer.database.FavDatabase
import com.jalbenia.dzvideoplayer.model.DatabaseModel

class DBSource(context: Context) {
    var mContext = context;
    var helper = FavDatabase(mContext);
    var database = helper.writableDatabase;

    /**
     * Reassigns the handle so queries work again after closeDatabase.
     */
    fun openDatabase() {
        database = helper.writableDatabase;
    }

    fun closeDatabase() {
        database.close();
    }

    /**
     * Returns every column of every row, and the caller must close the cursor.
     */
    fun queryDB(): Cursor {
        return database.query(
            DatabaseModel.TABLE_NAME, null, null, null,
            null, null, null
        )
    }

    fun insertValues(values: ContentValues) {
        database.insert(DatabaseModel.TABLE_NAME, null, values);
    }

    fun deleteItem(id: Int) {
        Log.i("toDeleteId", id.toString());
        // The id is joined into the where clause, so id 5 gives "_id = 5".
        database.delete(DatabaseModel.TABLE_NAME, DatabaseModel.ID_COL+" = "+id, null);
    }
}

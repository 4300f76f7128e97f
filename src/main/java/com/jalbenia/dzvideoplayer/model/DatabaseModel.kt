/*
 * Holds the database name, version, column names and SQL for one table, and builds rows to insert
 * into it. FavDatabase runs CREATE_TABLE and DELETE_TABLE, and DBSource uses TABLE_NAME and
 * ID_COL.
 */
package com.jalbenia.dzvideoplayer.model

import android.content.ContentValues

class DatabaseModel {
    companion object {
        var DATABASE_NAME = "fav.db"
        var DATABASE_VER = 1
        var TABLE_NAME = "favouriteVideo"
        var ID_COL = "_id"
        var TITLE_COL = "title"
        var PATH_COL = "path"
        /**
         * The id column is assigned by SQLite, so a row needs only a path and a title.
         */
        var CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME" + "( " +
                "$ID_COL" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "$TITLE_COL " + "TEXT," +
                "$PATH_COL TEXT)"
        var DELETE_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
        /**
         * Builds a row keyed by column name for DBSource.insertValues, with no id value.
         */
        fun toValues(path: String, title: String): ContentValues {
            val values = ContentValues()
            values.put(PATH_COL, path)
            values.put(TITLE_COL, title)
            return values
        }
    }
}

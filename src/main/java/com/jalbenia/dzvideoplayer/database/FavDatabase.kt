/*
 * Builds the SQLite table defined in DatabaseModel when the database is first created, and
 * rebuilds it when the version number changes.
 */
package com.jalbenia.dzvideoplayer.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.jalbenia.dzvideoplayer.model.DatabaseModel

class FavDatabase(context: Context) : SQLiteOpenHelper(context, DatabaseModel.DATABASE_NAME, null, DatabaseModel.DATABASE_VER) {
    override fun onCreate(db: SQLiteDatabase?) {
        db!!.execSQL(DatabaseModel.CREATE_TABLE);
    }

    override fun onUpgrade(db: SQLiteDatabase?, p1: Int, p2: Int) {
        // On an upgrade the table is dropped with all its rows, then recreated empty by onCreate.
        db!!.execSQL(DatabaseModel.DELETE_TABLE)
        onCreate(db)
    }
}

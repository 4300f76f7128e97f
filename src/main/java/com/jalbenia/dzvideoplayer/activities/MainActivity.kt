/*
 * Lists the media store's video albums with their video counts and reloads them whenever a
 * DELETE_SUCCESS broadcast arrives, whatever its extras. loadAlbums refills the one albumModel
 * list the adapter was given and then notifies the adapter, so the adapter is never replaced. The
 * receiver is registered after the first load and removed in onDestroy.
 */
package com.jalbenia.dzvideoplayer.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager

import com.jalbenia.dzvideoplayer.R
import com.jalbenia.dzvideoplayer.adapters.AlbumRecyclerAdapter
import com.jalbenia.dzvideoplayer.const_.Constants
import com.jalbenia.dzvideoplayer.model.AlbumnModel

import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: one row a video album of the media store, with its number of videos. It reloads when
 * VideoListActivity reports a delete.
 */
class MainActivity : AppCompatActivity() {
    var albumModel = ArrayList<AlbumnModel>()
    var albumAdapter: AlbumRecyclerAdapter? = null
    val deleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadAlbums()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        albumAdapter = AlbumRecyclerAdapter(albumModel, this)
        album_recycler.layoutManager = LinearLayoutManager(this)
        album_recycler.adapter = albumAdapter
        loadAlbums()
        registerReceiver(deleteReceiver, IntentFilter(Constants.DELETE_SUCCESS))
    }

    override fun onDestroy() {
        unregisterReceiver(deleteReceiver)
        super.onDestroy()
    }

    // The query is sorted by album, and the LinkedHashMap keeps first-seen order, so rows come out
    // in that sort order. For example, videos in Movies, Movies and Clips are read as Clips,
    // Movies, Movies, which gives a row Clips with 1 and a row Movies with 2. A null cursor, as
    // when the provider is missing, leaves the list empty.
    fun loadAlbums() {
        val counts = LinkedHashMap<String, Int>()
        val cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.ALBUM), null, null, MediaStore.Video.Media.ALBUM)
        while (cursor != null && cursor.moveToNext()) {
            val album = cursor.getString(0)
            counts[album] = (counts[album] ?: 0) + 1
        }
        cursor?.close()
        albumModel.clear()
        for ((name, count) in counts) {
            albumModel.add(AlbumnModel(name, count.toString()))
        }
        // This needs onCreate to have set the adapter first; a call before that throws on the !!.
        albumAdapter!!.notifyDataSetChanged()
    }
}

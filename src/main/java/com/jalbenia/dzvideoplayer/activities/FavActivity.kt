/*
 * Shows the favourite videos stored through DBSource in a list and builds a mini thumbnail for
 * each row. It lets the user start playback in PopupVideoService, either at a tapped row or at the
 * position saved in shared preferences. onCreate fills favModel, pathList_all and titleList_all in
 * the same cursor order, so one index refers to the same video in all three. The multi-choice
 * delete path removes an entry from all three lists at that index and from the database by id. A
 * native banner is made visible once it loads, and an interstitial is shown as soon as it loads.
 */
package com.jalbenia.dzvideoplayer.activities

import android.content.Context
import android.content.Intent
import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import com.jalbenia.dzvideoplayer.R
import com.jalbenia.dzvideoplayer.adapters.FavAdapter
import com.jalbenia.dzvideoplayer.adapters.VideosRecyclerAdapter
import com.jalbenia.dzvideoplayer.model.DatabaseModel
import com.jalbenia.dzvideoplayer.model.FavListModel
import com.jalbenia.dzvideoplayer.services.PopupVideoService
import com.jalbenia.dzvideoplayer.source.DBSource
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.NativeExpressAdView
import kotlinx.android.synthetic.main.activity_fav.*

class FavActivity : AppCompatActivity() {

    // Row data for FavAdapter; its indices line up with pathList_all and titleList_all, so any add
    // or remove must touch all three at the same index.
    var favModel: ArrayList<FavListModel> = ArrayList()
    var dbSource: DBSource? = null
    var nativeExpressAds: NativeExpressAdView? = null
    var favAdapter:FavAdapter? = null
    // Cleared after a delete; selectedId gets the item id appended on every checked-state change,
    // both check and uncheck.
    var selectedPos:ArrayList<Int> = ArrayList()
    var selectedId:ArrayList<Int> = ArrayList()
    var interstitialAds: InterstitialAd? = null

    // Handed whole to the service as the playlist; when it is empty, neither a row tap nor the
    // play button starts the service.
    var pathList_all:ArrayList<String>? = ArrayList()
    var titleList_all:ArrayList<String>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav)
        setSupportActionBar(fav_toolbar)
        supportActionBar!!.title = "Favourite"
        dbSource = DBSource(applicationContext)
        // Each row gives path, title and id; the thumbnail is made from the file at path, once per
        // row, on the main thread.
        val cursor = dbSource!!.queryDB()
        while (cursor != null && cursor.moveToNext()){
            val path = cursor.getString(cursor.getColumnIndex(DatabaseModel.PATH_COL))
            val title = cursor.getString(cursor.getColumnIndex(DatabaseModel.TITLE_COL))
            val bitmap = ThumbnailUtils.createVideoThumbnail(path,  MediaStore.Video.Thumbnails.MINI_KIND)
            val id = cursor.getInt(cursor.getColumnIndex(DatabaseModel.ID_COL))

            pathList_all!!.add(path)
            titleList_all!!.add(title)

            favModel.add(FavListModel(title, title, bitmap, id))
        }
        cursor.close()

        nativeExpressAds = native_fav
        nativeExpressAds!!.loadAd(AdRequest.Builder().build())

        // The banner is set to VISIBLE only from onAdLoaded, so it changes visibility only after
        // an ad arrives.
        nativeExpressAds!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                nativeExpressAds!!.visibility = View.VISIBLE
            }
        }

        interstitialAds = InterstitialAd(applicationContext)
        interstitialAds!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        interstitialAds!!.loadAd(AdRequest.Builder().build())

        // Shows the interstitial as soon as it has loaded, through showAds.
        interstitialAds!!.adListener = (object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                showAds()
            }
        })

        favAdapter = FavAdapter(favModel, applicationContext)
        fav_listView.adapter = favAdapter
        // In this mode a long press starts the contextual action mode handled by the listener
        // below, while plain taps reach the item click listener.
        fav_listView.choiceMode = (ListView.CHOICE_MODE_MULTIPLE_MODAL)

        fav_listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                val intent = Intent(this@FavActivity, PopupVideoService::class.java)
                if (!pathList_all!!.isEmpty()){
                    // putExtra takes each whole list; VIDEO_POS is the index into it.
                    intent.putExtra(VideosRecyclerAdapter.VIDEO_LIST, pathList_all)
                    // Tapping the third row sends pos 2 with both full lists, so the service
                    // starts at that video but can move through the rest.
                    intent.putExtra(VideosRecyclerAdapter.VIDEO_POS, pos)
                    intent.putExtra(VideosRecyclerAdapter.VIDEO_TITLE, titleList_all)
                    startService(intent)
                }
            }
        })

        ic_play_fab.setOnClickListener {
            val shr = getSharedPreferences(PopupVideoService.LAST_POSITION, Context.MODE_PRIVATE)
            // Uses the last position stored under PopupVideoService's keys, or 0 if none was
            // saved.
            val pos = shr.getInt(PopupVideoService.LAST_POS, 0)
            if (!pathList_all!!.isEmpty()){
                val intent = Intent(this@FavActivity, PopupVideoService::class.java)
                intent.putExtra(VideosRecyclerAdapter.VIDEO_LIST, pathList_all)
                intent.putExtra(VideosRecyclerAdapter.VIDEO_POS, pos)
                intent.putExtra(VideosRecyclerAdapter.VIDEO_TITLE, titleList_all)
                startService(intent)
            }

        }

        fav_listView.setMultiChoiceModeListener(object : AbsListView.MultiChoiceModeListener {
            override fun onActionItemClicked(actionMode: ActionMode?, menu_item: MenuItem?): Boolean {
                when(menu_item!!.itemId){
                    R.id.action_delete -> {
                        // The adapter's map is keyed by list position, which keyAt reads back
                        // below.
                        val map = favAdapter!!.getmSelectedItemIds()
                        // walk backwards so removals don't shift the remaining positions
                        for (i in map.size() - 1 downTo 0){
                            try {
                                if (map.valueAt(i)){
                                    // With positions 1 and 3 selected, 3 is removed first, so
                                    // index 1 still names the same video; removing 1 first would
                                    // move the old index 3 to 2.
                                    val pos = map.keyAt(i)
                                    // The database row is deleted before the list removal, while
                                    // favModel[pos] still refers to that entry.
                                    dbSource!!.deleteItem(favModel[pos].mId)
                                    favModel.removeAt(pos)
                                    pathList_all!!.removeAt(pos)
                                    titleList_all!!.removeAt(pos)
                                }
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                        }
                        favAdapter!!.notifyDataSetChanged()
                        selectedPos.clear()
                        selectedId.clear()
                        // Finishing the mode runs onDestroyActionMode, which empties the adapter's
                        // selection and brings back the action bar.
                        actionMode!!.finish()
                    }
                }
                return true
            }
            override fun onItemCheckedStateChanged(actionMode: ActionMode?, pos: Int, l: Long, checked: Boolean) {
                // Toggles the adapter's selection on every change, so its map follows both
                // checking and unchecking.
                favAdapter!!.toogleSelection(pos)
                selectedId.add(l.toInt())
            }

            override fun onCreateActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
                actionMode!!.menuInflater.inflate(R.menu.mode_menu, menu)
                // The action bar is hidden while the contextual menu is shown.
                supportActionBar!!.hide()
                return true
            }

            override fun onDestroyActionMode(actionMode: ActionMode?) {
                favAdapter!!.getmSelectedItemIds().clear()
                supportActionBar!!.show()
            }

            override fun onPrepareActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
                // Returning false tells the framework the menu was not changed.
                return false
            }

        })
    }

    // Called from the interstitial's onAdLoaded; the isLoaded check makes it do nothing when no ad
    // is ready.
    fun showAds(){
        if (interstitialAds!!.isLoaded){
            interstitialAds!!.show()
        }
    }
}

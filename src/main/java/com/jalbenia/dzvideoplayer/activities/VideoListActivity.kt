/*
 * Lists the videos of one MediaStore album, named by an intent extra, in a RecyclerView, and lets
 * the user select items to add to a favourites table or to delete. Four parallel lists hold each
 * video's path, title, id and model at the same index. A second set of lists (selPos,
 * selectedPath, selectedTitle, selId) holds the current selection. turnOnActionModeOn, addItem,
 * selAll, removeItem and deSelAll add to or take from that selection, and disableActionMode clears
 * it. Banner and interstitial ads are loaded around this, and the companion's instance field
 * exposes the running activity.
 */
package com.jalbenia.dzvideoplayer.activities

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.jalbenia.dzvideoplayer.R
import com.jalbenia.dzvideoplayer.adapters.AlbumRecyclerAdapter
import com.jalbenia.dzvideoplayer.adapters.VideosRecyclerAdapter
import com.jalbenia.dzvideoplayer.const_.Constants
import com.jalbenia.dzvideoplayer.model.DatabaseModel
import com.jalbenia.dzvideoplayer.model.VideosModel
import com.jalbenia.dzvideoplayer.source.DBSource
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import java.io.File

import kotlinx.android.synthetic.main.activity_video_list.*

class VideoListActivity : AppCompatActivity() {
    var vidlistadapter : VideosRecyclerAdapter?=null
    var videoCur:Cursor?=null
    // vidList, vidTitle, vidIdList and videoModel are parallel: index i in each describes the same
    // video, so every removal must hit all four at the same position.
    var vidList=ArrayList<String>()
    var thumbList=ArrayList<Bitmap>()
    var vidIdList= ArrayList<String>()
    var vidTitle=ArrayList<String>()
    var videoModel=ArrayList<VideosModel>()
    // Album name from the intent; it is the selection argument both for the query below and for
    // dismissActivity's delete.
    var albumn:String?=""

    // Time in milliseconds of the last back press made in selection mode, used by onBackPressed's
    // one-second window.
    var back_pressed:Long =0
    var interstitialAds:InterstitialAd?=null
    var bannerAds:AdView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned on every onCreate and never cleared in this class, so it refers to the latest
        // instance created.
        instance=this@VideoListActivity
        setContentView(R.layout.activity_video_list)
        setSupportActionBar(vlist_toolbar)

        albumn=intent.getStringExtra(AlbumRecyclerAdapter.VIDEO_ALBUMN)
        supportActionBar!!.title="Videos"


        interstitialAds= InterstitialAd(applicationContext)
        interstitialAds!!.adUnitId="ca-app-pub-0000000000000000/0000000000"


        bannerAds=findViewById(R.id.list_banner)
        bannerAds!!.loadAd(AdRequest.Builder().build())
        // The banner is made visible only once an ad has actually loaded.
        bannerAds!!.adListener=object :AdListener(){
            override fun onAdLoaded() {
                super.onAdLoaded()
                bannerAds!!.visibility=View.VISIBLE
            }
        }




        // A null projection returns all columns, and "album = ?" binds albumn; if the extra was
        // missing, albumn.toString() yields the text "null".
        videoCur = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "album = ?", arrayOf(albumn.toString()), null)
        // The loop ends at once if the query returned no cursor, and otherwise when moveToNext
        // runs past the last row.
        while (videoCur != null)
        {
            if (!videoCur!!.moveToNext())
                break
            val path = videoCur!!.getString(videoCur!!.getColumnIndex(MediaStore.Video.Media.DATA))
            var title=videoCur!!.getString(videoCur!!.getColumnIndex(MediaStore.Video.Media.TITLE))
            var id=videoCur!!.getString(videoCur!!.getColumnIndex(MediaStore.Video.Media._ID))

            vidList.add(path)
            vidTitle.add(title)
            vidIdList.add(id)

        }
       // The cursor is closed once its rows are copied, so everything later reads only the
       // in-memory lists.
       videoCur?.close()

        // Builds one VideosModel per index from the three parallel lists, so videoModel has the
        // same size and order as vidList.
        for (i in 0 until vidList.size)
        {
            videoModel.add(VideosModel(vidTitle[i],vidList[i],vidIdList[i]))

        }

        Log.i("videoModel",videoModel.toString())

        vidlistadapter= VideosRecyclerAdapter(applicationContext,videoModel)
        val manager= LinearLayoutManager(this)

        vid_list_recycler.layoutManager=manager
        vid_list_recycler.adapter=vidlistadapter

        favo_btn.setOnClickListener {
            val intent= Intent(this@VideoListActivity,FavActivity::class.java)
            startActivity(intent)

        }

        rate_us.setOnClickListener {

            val appPkgName = packageName
            try
            {
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPkgName"))
                startActivity(myAppLinkToMarket)
            }
            catch (ex:Exception)
            {

                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPkgName"))
                startActivity(myAppLinkToMarket)
            }


        }
        // When the box reads unchecked, each index is first removed from the adapter's
        // selectedFile and the selection lists, then added again, so no index is listed twice.
        // When it reads checked, every index is deselected.
        check_all_checkbox.setOnClickListener {

            if (!check_all_checkbox.isChecked)
            {
                // Drop any current selection, then select every item
                for (i in 0 until videoModel.size)
                {
                    vidlistadapter!!.selectedFile.delete(i)
                    deSelAll(i)
                }

                for (i in 0 until videoModel.size)
                {
                    vidlistadapter!!.selectedFile.put(i,true)
                    vidlistadapter!!.notifyDataSetChanged()
                    selAll(i)
                    check_all_checkbox.setChecked(true,true)
                }
            }
            else
            {

                for (i in 0 until videoModel.size)
                {
                    vidlistadapter!!.selectedFile.delete(i)
                    vidlistadapter!!.notifyDataSetChanged()
                    deSelAll(i)
                    check_all_checkbox.setChecked(false,true)
                }

            }

        }
        // Requests an interstitial that is shown from onAdLoaded, then stores the current
        // selection as favourites.
        fab.setOnClickListener {

            interstitialAds!!.loadAd(AdRequest.Builder().build())
            interstitialAds!!.adListener=object :AdListener(){
                override fun onAdLoaded() {
                    super.onAdLoaded()

                    showInterstitial()
                }
            }

            dbSource= DBSource(applicationContext)
            val dbCur=dbSource!!.queryDB()

            // Copies every stored favourite's path and title so the loop below can skip paths that
            // are already saved.
            while (dbCur!=null && dbCur.moveToNext())
            {
                var title=dbCur.getString(dbCur.getColumnIndex(DatabaseModel.TITLE_COL))
                var path=dbCur.getString(dbCur.getColumnIndex(DatabaseModel.PATH_COL))

                pathColList.add(path)
                titleColList.add(title)
            }
            dbCur.close()

            // Paths already stored in the favourites table are dropped with the title at the same
            // index, so only new selections are inserted.
            for (i in selectedPath.size - 1 downTo 0)
            {
                if (pathColList.contains(selectedPath[i]))
                {
                    // Walking from the last index down keeps lower indices valid after removeAt.
                    // With three entries, removing index 2 leaves 0 and 1 where they were.
                    selectedPath.removeAt(i)
                    selectedTitle.removeAt(i)
                }
            }

            if (selectedPath.isNotEmpty())
            {
                for (i in 0 until selectedPath.size)
                {


                    // Each remaining path/title pair becomes a row of values for DBSource, and a
                    // toast is shown once per inserted row.
                    var values=DatabaseModel.toValues(selectedPath[i],selectedTitle[i])
                    dbSource!!.insertValues(values)
                    Toast.makeText(applicationContext,"Successfully Added To The Favourite",Toast.LENGTH_SHORT).show()
                }




                selectedTitle.clear()
                selectedTitle.clear()

                vidlistadapter!!.notifyDataSetChanged()

                // Leaving selection mode clears the selection lists and the adapter's selectedFile
                // and redraws the list.
                disableActionMode()
            }

        }
    }




    companion object {
        var instance: VideoListActivity? = null
    }


    // Called from the interstitial's onAdLoaded; it shows the ad only if isLoaded reports true.
    fun showInterstitial()
    {


        if (interstitialAds!!.isLoaded)
        {
            interstitialAds!!.show()

        }

    }




    var titleColList=ArrayList<String>()
    var pathColList=ArrayList<String>()
    var selPos=ArrayList<Int>()
    var isInActionMode=false
    var dbSource:DBSource?=null
    var selectedPath=ArrayList<String>()
    var selectedTitle=ArrayList<String>()
    var pathReceiver:BroadcastReceiver?=null
    var selId=ArrayList<String>()

    // The delete action only opens a confirmation dialog, and deleteItems runs only on "Yes". The
    // superclass result is returned for every item.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {


        val id=item!!.itemId

        if (id==R.id.action_delete)
        {



            val builder= AlertDialog.Builder(this)
            builder.setMessage("Are you sure want to delete selected items??")
            builder.setPositiveButton("Yes",object : DialogInterface.OnClickListener{


                override fun onClick(dialog: DialogInterface?, which: Int) {

                   deleteItems()
                   dialog!!.dismiss()

                }
            })
            builder.setNegativeButton("No",object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {

                    dialog!!.dismiss()

                }
            })

            val alert=builder.create()
            alert.show()

        }
        return super.onOptionsItemSelected(item)
    }

    // Positions are sorted descending so that removing a higher index does not shift a lower one
    // still to be removed. For example, selPos [1, 4] becomes [4, 1], and index 1 is still valid
    // after 4 is gone. After the loop, the selection is cleared, the broadcast is sent, and the
    // screen may close.
    fun deleteItems()
    {

        selPos.sort()
        selPos.reverse()

        for (i in 0 until selPos.size)
        {



            videoModel.removeAt(selPos[i])
            vidList.removeAt(selPos[i])
            vidTitle.removeAt(selPos[i])
            vidIdList.removeAt(selPos[i])
            vidlistadapter!!.notifyItemRemoved(selPos[i])
            vidlistadapter!!.runnedOnece=false
            val file= File(selectedPath[i])


            // The MediaStore row is deleted by id only when the file was found on disk.
            if (file.exists())
            {
                file.delete()
                deleteFromDb(selId[i])

            }
        }




        disableActionMode()
        sendBroadCast()

        try {
            dismissActivity()
        } catch (ex:Exception)
        {

            ex.printStackTrace()

        }

    }



    // Sends a broadcast whose action is Constants.DELETE_SUCCESS, with a SUCCESS_MESSAGE extra.
    fun sendBroadCast()
    {
        val intent=Intent(Constants.DELETE_SUCCESS)
        intent.putExtra(Constants.SUCCESS_MESSAGE,"success")
        sendBroadcast(intent)


    }
    // Once every video has been removed, all MediaStore rows for this album are deleted and the
    // activity finishes; otherwise nothing happens.
    fun dismissActivity()
    {


        if (videoModel.isEmpty())
        {
            val where = "album = ?"
            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, arrayOf(albumn.toString()));
            finish()
        }
    }

    // Deletes the MediaStore video row whose _id matches; any exception is printed and not
    // rethrown.
    fun deleteFromDb(id: String)
    {
        try {
        val where = "_id = ?"
        contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, arrayOf(id));
        }catch (ex:Exception)
        {
            ex.printStackTrace()
        }
    }

    // Normal-mode toolbar: the favourites and rate buttons are shown and the select-all checkbox
    // is hidden.
    fun visibleItem()
    {

        favo_btn.visibility= View.VISIBLE
        rate_us.visibility= View.VISIBLE
        check_all_checkbox.visibility= View.GONE
    }
   // Selection-mode toolbar: the reverse of visibleItem.
   fun hideItem()
   {

       favo_btn.visibility= View.GONE
       rate_us.visibility= View.GONE
       check_all_checkbox.visibility= View.VISIBLE

   }


    // Enters selection mode with pos as the first selected index. It swaps the toolbar menu to
    // mode_menu, turns the toolbar white, shows bar, and records pos in all four selection lists.
    fun turnOnActionModeOn(pos:Int)
    {
        isInActionMode=true
        bar.visibility=View.VISIBLE
        hideItem()


        vlist_toolbar.getMenu().clear()
        vlist_toolbar.inflateMenu(R.menu.mode_menu)
        vlist_toolbar.setBackgroundColor(Color.WHITE)

        selPos.add(pos)

        selectedTitle.add(vidTitle[pos])
        selectedPath.add(vidList[pos])


        vidlistadapter!!.notifyDataSetChanged()
        selId.add(vidIdList[pos])




    }

    // Appends without checking for duplicates; the check-all handler deselects every index before
    // calling this.
    fun selAll(pos: Int)
    {
        selPos.add(pos)
        selectedTitle.add(vidTitle[pos])
        selectedPath.add(vidList[pos])
        selId.add(vidIdList[pos])

    }
    // Each remove takes out the first matching value, not an index, so two videos with the same
    // title share one title entry here.
    fun deSelAll(pos: Int)
    {

        selPos.remove(pos)
        selectedTitle.remove(vidTitle[pos])
        selectedPath.remove(vidList[pos])
        selId.remove(vidIdList[pos])

    }





    // When the selection count reaches the video count, e.g. 5 of 5, the select-all box is
    // checked.
    fun addItem(pos: Int)
    {

        selPos.add(pos)
        selectedTitle.add(vidTitle[pos])
        selectedPath.add(vidList[pos])
        selId.add(vidIdList[pos])

        if (selPos.size==videoModel.size)
        {
            check_all_checkbox.setChecked(true,true)
        }
    }

    // The select-all box is unchecked whenever the counts differ, and selection mode ends once no
    // path is left selected.
    fun removeItem(pos: Int)
    {
        selPos.remove(pos)
        selectedPath.remove(vidList[pos])
        selectedTitle.remove(vidTitle[pos])
        selId.remove(vidIdList[pos])

        Log.i("selposSize1",selPos.toString())

         if (selPos.size!=videoModel.size)
        {

            check_all_checkbox.setChecked(false,true)
        }
        if (selectedPath.isEmpty())
        {
            disableActionMode()
        }







    }


    // Restores the normal toolbar colour and buttons, empties every selection list and the
    // adapter's selectedFile, and redraws the list.
    fun disableActionMode()
    {
        vlist_toolbar.getMenu().clear()

        vlist_toolbar.setBackgroundColor(Color.parseColor("#33B5E5"))

        bar.visibility=View.GONE
        selPos.clear()
        selId.clear()
        selectedPath.clear()
        selectedTitle.clear()

        visibleItem()

        isInActionMode=false
        vidlistadapter!!.selectedFile.clear()
        vidlistadapter!!.notifyDataSetChanged()

    }
    // In selection mode, a press within 1000 ms of the last recorded one runs the default back
    // handling; otherwise selection mode closes. For example, back_pressed 5000 and now 5600 gives
    // 6000 > 5600, so super runs.
    override fun onBackPressed() {
        if (isInActionMode)
        {
            if (back_pressed+1000>System.currentTimeMillis())
            {
                super.onBackPressed()

            }
           else {
                disableActionMode()

            }
            back_pressed=System.currentTimeMillis()

        }
        else {
            super.onBackPressed()

        }

    }


}

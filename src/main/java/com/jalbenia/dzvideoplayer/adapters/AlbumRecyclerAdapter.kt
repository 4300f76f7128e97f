/*
 * Shows each album as a row with its name and item count, and opens VideoListActivity when a row
 * is tapped. The album name is passed to that activity under the VIDEO_ALBUMN extra key. Each
 * AlbumViewHolder listens for clicks on its whole row and passes them to a listener that
 * onBindViewHolder installs. That listener must be set before the first tap, or onClick fails on
 * the null listener.
 */
package com.jalbenia.dzvideoplayer.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalbenia.dzvideoplayer.R
import com.jalbenia.dzvideoplayer.activities.VideoListActivity
import com.jalbenia.dzvideoplayer.interface_.CostomItemClickListener
import com.jalbenia.dzvideoplayer.model.AlbumnModel

class AlbumRecyclerAdapter(dataModel: ArrayList<AlbumnModel>,context: Context) : RecyclerView.Adapter<AlbumRecyclerAdapter.AlbumViewHolder>() {
    var mdataModel:ArrayList<AlbumnModel> = dataModel
    var mContext : Context = context
    companion object {
        /**
         * Intent extra key under which the tapped album's name is sent to VideoListActivity.
         */
        val VIDEO_ALBUMN = "video_albumn"

    }
    override fun getItemCount(): Int {
        return mdataModel.size
    }
    override fun onBindViewHolder(holder: AlbumViewHolder?, position: Int){
        var model = mdataModel[position]
        var items_in_album = model.mCount
        var name = model.mAlbumnName
        holder!!.album_name.text = name
        // A count of 3 shows as "3 items"; one item still reads "1 items".
        holder.items_in_album.text = items_in_album + " items"
        // clicks are routed through the view holder to open the album's video list
        holder.setOnCostomItemClickListener(object : CostomItemClickListener{
            // pos is not used: the album name captured at bind time decides which album opens.
            override fun onClickItem(view: View, pos: Int) {
             val intent:Intent = Intent(mContext,VideoListActivity::class.java)
             intent.putExtra(VIDEO_ALBUMN,name)
                // Needed because starting an activity from a Context that is not an Activity
                // requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
             mContext.startActivity(intent)
            }
        })
    }
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AlbumViewHolder{
        var view  = LayoutInflater.from(parent!!.context).inflate(R.layout.albumn_row,null,false)
        return AlbumViewHolder(view)
    }

    class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var album_name: TextView = itemView.findViewById(R.id.albumName)
        var items_in_album: TextView = itemView.findViewById(R.id.file_count)
        var mCostomItemClickListener: CostomItemClickListener? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
           // adapterPosition can be NO_POSITION (-1) while the item is being removed or rebound.
           mCostomItemClickListener!!.onClickItem(view!!, adapterPosition)
        }

        /**
         * Called on every bind, so a recycled holder opens the album it now shows.
         */
        fun setOnCostomItemClickListener(costomItemClickListener: CostomItemClickListener) {
            mCostomItemClickListener = costomItemClickListener
        }
    }
}

/*
 * Shows a list of videos as rows with a Glide-loaded thumbnail, a title and a checkbox, and sends
 * taps either to a popup player service or to multi-selection. Each bind reads the isInActionMode
 * flag on the shared VideoListActivity instance to decide whether the checkbox shows and what a
 * tap means. Selection state lives in selectedFile, keyed by adapter position, and every change
 * goes through checkSelectedFile, which rebinds the whole list. The view holder passes raw clicks
 * and long clicks, with its adapterPosition, to listeners the adapter installs again on every
 * bind.
 */
package com.jalbenia.dzvideoplayer.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalbenia.dzvideoplayer.R
import com.jalbenia.dzvideoplayer.activities.VideoListActivity
import com.jalbenia.dzvideoplayer.interface_.CostomItemClickListener
import com.jalbenia.dzvideoplayer.interface_.CostomLongClickListener
import com.jalbenia.dzvideoplayer.model.VideosModel
import com.jalbenia.dzvideoplayer.services.PopupVideoService
import java.io.File
import net.igenius.customcheckbox.CustomCheckBox

class VideosRecyclerAdapter(context: Context, videoModel: ArrayList<VideosModel>)
    : RecyclerView.Adapter<VideosRecyclerAdapter.VideoViewHolder>() {

    var mContext: Context = context
    var mVideoModel: ArrayList<VideosModel> = videoModel
    /**
     * Parallel lists: index i holds the path and title of mVideoModel[i]. They are built on the
     * first bind, after which runnedOnece stops any rebuild.
     */
    var videoPathList: ArrayList<String>? = ArrayList()
    var videoTitleList: ArrayList<String>? = ArrayList()
    var runnedOnece = false
    /**
     * Keys are adapter positions, and a key is present only while that row is selected, so get
     * returns false for unselected rows.
     */
    val selectedFile = SparseBooleanArray()
    /**
     * Captured once at construction and dereferenced with !! on every bind and click, so the
     * activity instance must be set before the list binds.
     */
    var instance: VideoListActivity? = VideoListActivity.instance
    var longClicked: Boolean = false

    override fun getItemCount(): Int {
        return mVideoModel.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder?, @SuppressLint("RecyclerView") position: Int) {
        val model = mVideoModel[position]

        holder!!.vidTitle.text = model.mTitle
        Glide.with(mContext).load(File(model.mPath)).into(holder.vidThumb)

        // Collect all paths and titles once for the popup player
        if (!runnedOnece) {
            videoPathList!!.clear()
            videoTitleList!!.clear()
            for (pathPosition in 0 until mVideoModel.size) {
                videoPathList!!.add(mVideoModel[pathPosition].mPath)
                videoTitleList!!.add(mVideoModel[pathPosition].mTitle)
            }
            runnedOnece = true
        }

        if (instance!!.isInActionMode)
            holder.checkBox.visibility = View.VISIBLE
        else
            holder.checkBox.visibility = View.GONE

        // The check state is restored from selectedFile on every bind because recycled holders
        // would otherwise keep a previous row's state.
        holder.checkBox.setChecked(selectedFile.get(position), true)

        // Toggles the row: for an unselected row 3 this calls checkSelectedFile(3, true).
        holder.checkBox.setOnClickListener { checkSelectedFile(position, !selectedFile.get(position)) }

        holder.setOnCostomLongClickListener(object : CostomLongClickListener {
            override fun onCostomLongClickListener(view: View, pos: Int): Boolean {
                // A long press only enters action mode when it is not already active, and it
                // selects the pressed row. Returning true consumes the press.
                if (!instance!!.isInActionMode) {
                    longClicked = true
                    instance!!.isInActionMode = true
                    instance!!.turnOnActionModeOn(pos)

                    if (!holder.checkBox.isChecked)
                        checkSelectedFile(pos, !selectedFile.get(pos))
                }
                return true
            }

        })
        holder.setOnCostomItemClickListener(object : CostomItemClickListener {
            override fun onClickItem(view: View, pos: Int) {
                if (!instance!!.isInActionMode) {
                    // The full path and title lists go with the tapped index, so the service gets
                    // the whole playlist and a starting point.
                    val intent = Intent(mContext, PopupVideoService::class.java)
                    Log.i("videoPathList", videoPathList.toString())
                    intent.putExtra(VideosRecyclerAdapter.VIDEO_LIST, videoPathList)
                    intent.putExtra(VideosRecyclerAdapter.VIDEO_POS, pos)
                    intent.putExtra(VideosRecyclerAdapter.VIDEO_TITLE, videoTitleList)
                    mContext.startService(intent)
                } else if (!selectedFile.get(position)) {
                    instance!!.addItem(pos)

                    if (!holder.checkBox.isChecked)
                        checkSelectedFile(pos, !selectedFile.get(pos))

                } else {
                    instance!!.removeItem(pos)

                    if (holder.checkBox.isChecked)
                        checkSelectedFile(pos, !selectedFile.get(pos))
                }
            }
        })

    }

    /**
     * Put on true and delete on false keep only selected keys, and notifyDataSetChanged rebinds
     * every row so each checkbox shows the new state.
     */
    fun checkSelectedFile(pos: Int, value: Boolean) {
        if (value)
            selectedFile.put(pos, true)
        else {
            selectedFile.delete(pos)
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): VideoViewHolder {
        val inflater = LayoutInflater.from(parent!!.context)
        val view = inflater.inflate(R.layout.video_list_row, parent, false)
        return VideoViewHolder(view)
    }

    companion object {
        /**
         * Extra keys for the intent sent to PopupVideoService.
         */
        val VIDEO_POS = "position"
        val VIDEO_LIST = "list"
        val VIDEO_TITLE = "title"
    }

    class VideoViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        var vidThumb: ImageView = itemView.findViewById(R.id.vid_thumb)
        var vidTitle: TextView = itemView.findViewById(R.id.title_tv)
        var checkBox: CustomCheckBox = itemView.findViewById(R.id.video_checkBox)

        /**
         * The holder registers itself on the row's root view and forwards events to whatever
         * listeners the adapter last set.
         */
        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        private var mCostomLongClickListener: CostomLongClickListener? = null

        fun setOnCostomLongClickListener(costomLongClickListener: CostomLongClickListener) {
            this.mCostomLongClickListener = costomLongClickListener
        }

        /**
         * Returning true consumes the long press, so no ordinary click follows it.
         */
        override fun onLongClick(v: View?): Boolean {
            this.mCostomLongClickListener!!.onCostomLongClickListener(v!!, adapterPosition)
            return true
        }

        private var mCotomItemClickListener: CostomItemClickListener? = null
        fun setOnCostomItemClickListener(costomItemClickListener: CostomItemClickListener) {
            this.mCotomItemClickListener = costomItemClickListener
        }

        override fun onClick(v: View?) {
            this.mCotomItemClickListener!!.onClickItem(v!!, adapterPosition)
        }

    }

}

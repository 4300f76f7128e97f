/*
 * Lists favourites as rows of title plus bitmap thumbnail and tracks a multi-selection keyed by
 * list position. toogleSelection flips one position through selectView, which redraws the list.
 * getmSelectedItemIds hands callers the same live array rather than a copy. The selection follows
 * positions, not mId, so it does not move with items if the list is reordered.
 */
package com.jalbenia.dzvideoplayer.adapters

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.jalbenia.dzvideoplayer.R
import com.jalbenia.dzvideoplayer.model.FavListModel

class FavAdapter(favModel:ArrayList<FavListModel>,context: Context) : BaseAdapter() {
    /**
     * Reassigned on each getView call, so it holds the title view of the row bound last.
     */
    var titleTV: TextView? = null
    var mFavModel: ArrayList<FavListModel> = favModel
    var mContext: Context = context
    var selectedItemIds: SparseBooleanArray = SparseBooleanArray()


    override fun getView(pos: Int, view: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when one is passed in and inflates fav_row only for new rows.
        var localView = view ?: LayoutInflater.from(parent!!.context).inflate(R.layout.fav_row, parent, false)
        var model = mFavModel[pos]
        titleTV = localView.findViewById(R.id.fav_title_tv)
        var favImage = localView.findViewById<ImageView>(R.id.fav_vid_thumb)
        titleTV!!.text = model.mTitle
        // FIT_XY stretches the bitmap to fill the view, ignoring its aspect ratio.
        favImage.scaleType = ImageView.ScaleType.FIT_XY
        favImage.setImageBitmap(model.mImage)
        return localView
    }

    override fun getItem(pos: Int): Any {
        return mFavModel[pos]
    }

    override fun getItemId(pos: Int): Long {
        // Row ids come from each favourite's mId, not from its position.
        return mFavModel[pos].mId.toLong()
    }

    override fun getCount(): Int {
        return mFavModel.size
    }

    fun toogleSelection(pos: Int){
        // get returns false for positions never stored, so the first toggle selects.
        selectView(pos,!selectedItemIds.get(pos))
    }
    fun selectView(pos:Int,value:Boolean){

        // Unselected positions are removed rather than stored as false, so the array's size equals
        // the number selected.
        if(value) selectedItemIds.put(pos,value)
        else selectedItemIds.delete(pos)
        notifyDataSetChanged()

    }
    fun getmSelectedItemIds(): SparseBooleanArray{
        return selectedItemIds
    }
}

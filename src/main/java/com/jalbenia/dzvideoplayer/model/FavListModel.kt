/*
 * Mutable holder for a title, a path, a thumbnail bitmap and an integer id.
 */
package com.jalbenia.dzvideoplayer.model

import android.graphics.Bitmap

class FavListModel(title:String,path:String,image:Bitmap,id:Int) {
    var mTitle = title;
    var mPath = path;
    var mImage = image;
    var mId = id;
}

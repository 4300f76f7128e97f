/*
 * Mutable holder for a title, a path and an id, all kept as strings.
 */
package com.jalbenia.dzvideoplayer.model

class VideosModel(title: String, path: String,id:String) {
    var mTitle = title;
    var mPath = path;
    var mId = id;
}

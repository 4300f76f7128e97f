/*
 * Mutable holder for a name string and a count string, both kept as text.
 */
package com.jalbenia.dzvideoplayer.model

class AlbumnModel(albumnName: String, count: String) {
    var mAlbumnName = albumnName;
    var mCount = count;
}

/*
 * Callback interface that receives a clicked view and its position.
 */
package com.jalbenia.dzvideoplayer.interface_

import android.view.View

interface CostomItemClickListener {
    fun onClickItem(view: View, pos: Int);
}

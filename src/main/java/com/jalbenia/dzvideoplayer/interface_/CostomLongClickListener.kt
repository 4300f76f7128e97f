package com.jalbenia.dzvideoplayer.interface_

import android.view.View

/**
 * The default body makes overriding this method optional.
 */
interface CostomLongClickListener {
    // Consumes the long click unless an implementer says otherwise
    fun onCostomLongClickListener(view: View, pos: Int):Boolean {
        return true
    }
}

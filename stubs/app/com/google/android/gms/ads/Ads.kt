// Stand-in for Google Mobile Ads, an ad service that is not served here: the members the app calls,
// and no ad ever loads, so the listeners are never called and the ad views stay as the layouts set them.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class AdListener {
    open fun onAdLoaded() {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class BaseAdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {}
}

class AdView(context: Context, attrs: AttributeSet?) : BaseAdView(context, attrs)

class NativeExpressAdView(context: Context, attrs: AttributeSet?) : BaseAdView(context, attrs)

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    /**
     * isLoaded is fixed at false here, while the library's value turns true once an ad has loaded.
     */
    val isLoaded = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}

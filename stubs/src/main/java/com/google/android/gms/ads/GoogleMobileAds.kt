// Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: only the members that
// the app calls. There is no ad server, so every load answers no fill on the main looper, as the SDK
// answers; only a test's own call to InterstitialAd.fillForTests makes interstitials fill.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {

    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle): Builder {
            networkExtras[adapterClass] = extras
            return this
        }

        fun build() = AdRequest(HashMap(networkExtras))
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    private var loaded = false
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(request: AdRequest) {
        mainHandler.post {
            loaded = fillForTests
            if (loaded) adListener?.onAdLoaded() else adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
        }
    }

    // The ad has nothing to show here, so it is dismissed as soon as it opens.
    fun show() {
        if (!loaded) return
        loaded = false
        mainHandler.post {
            adListener?.onAdOpened()
            adListener?.onAdClosed()
        }
    }

    companion object {
        @JvmStatic
        var fillForTests = false
    }
}

// A banner: with no ad server it loads nothing and stays empty.
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

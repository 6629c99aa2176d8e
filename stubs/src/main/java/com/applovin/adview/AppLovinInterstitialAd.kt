// Stand-in for AppLovin's interstitial view, an ad service that can't be had here: only the members
// that the app calls. A shown ad has nothing to render, so it is hidden as soon as it is displayed.
package com.applovin.adview

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinSdk

object AppLovinInterstitialAd {
    @JvmStatic
    fun create(sdk: AppLovinSdk, context: Context) = AppLovinInterstitialAdDialog()
}

class AppLovinInterstitialAdDialog internal constructor() {
    private var displayListener: AppLovinAdDisplayListener? = null

    fun setAdDisplayListener(listener: AppLovinAdDisplayListener) {
        displayListener = listener
    }

    fun showAndRender(ad: AppLovinAd) {
        Handler(Looper.getMainLooper()).post {
            displayListener?.adDisplayed(ad)
            displayListener?.adHidden(ad)
        }
    }
}

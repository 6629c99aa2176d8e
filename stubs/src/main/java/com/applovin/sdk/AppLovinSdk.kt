// Stand-in for the AppLovin SDK, an ad service that can't be had here: only the members that the app
// calls. There is no ad server, so a load answers that no ad was received, on the main looper as the
// SDK answers; only a test's own call to AppLovinSdk.fillForTests makes it fill.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

interface AppLovinAd

interface AppLovinAdLoadListener {
    fun adReceived(ad: AppLovinAd)
    fun failedToReceiveAd(errorCode: Int)
}

interface AppLovinAdDisplayListener {
    fun adDisplayed(ad: AppLovinAd)
    fun adHidden(ad: AppLovinAd)
}

class AppLovinAdSize private constructor() {
    companion object {
        @JvmField
        val INTERSTITIAL = AppLovinAdSize()
    }
}

class AppLovinAdService internal constructor() {
    fun loadNextAd(size: AppLovinAdSize, listener: AppLovinAdLoadListener) {
        Handler(Looper.getMainLooper()).post {
            if (AppLovinSdk.fillForTests) listener.adReceived(object : AppLovinAd {})
            else listener.failedToReceiveAd(NO_FILL)
        }
    }

    private companion object {
        const val NO_FILL = 204
    }
}

class AppLovinSdk private constructor() {
    val adService = AppLovinAdService()

    companion object {
        private var instance: AppLovinSdk? = null

        @JvmStatic
        var fillForTests = false

        @JvmStatic
        fun initializeSdk(context: Context) {
            getInstance(context)
        }

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = instance ?: AppLovinSdk().also { instance = it }
    }
}

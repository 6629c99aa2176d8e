/*
 * Hosts the wallpaper settings screen and puts an interstitial ad in front of leaving it. onCreate
 * initializes the AppLovin SDK, requests one interstitial into currentAd, attaches a display
 * listener and then places VideoWallpaperSettingsFragment in settings_container. A back press
 * shows the loaded ad if one arrived, and the listener's adHidden finishes the activity once the
 * user dismisses it; without a loaded ad, back finishes at once.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk

class VideoWallpaperSettingsActivity : AppCompatActivity() {
  private var interstitialAd: AppLovinInterstitialAdDialog? = null
  /**
   * Set only by the load listener's adReceived, so it stays null if loading failed and
   * onBackPressed then skips the ad.
   */
  private var currentAd: AppLovinAd? = null

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_video_wallpaper_settings)

    AppLovinSdk.initializeSdk(applicationContext)
    interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(applicationContext), applicationContext)

    val adService = AppLovinSdk.getInstance(applicationContext).adService
    adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, object : AppLovinAdLoadListener {
      override fun adReceived(ad: AppLovinAd) {
        currentAd = ad
      }

      override fun failedToReceiveAd(errorCode: Int) {

      }
    })
    interstitialAd?.setAdDisplayListener(object : AppLovinAdDisplayListener {
      override fun adHidden(ad: AppLovinAd) {
        finish()
      }

      override fun adDisplayed(ad: AppLovinAd) {

      }
    })

    supportFragmentManager
        .beginTransaction()
      .replace(R.id.settings_container, VideoWallpaperSettingsFragment())
        .commit()
  }

  override fun onBackPressed() {
    if (currentAd != null) {
      interstitialAd?.showAndRender(currentAd!!)
    } else {
      finish()
    }
  }
}

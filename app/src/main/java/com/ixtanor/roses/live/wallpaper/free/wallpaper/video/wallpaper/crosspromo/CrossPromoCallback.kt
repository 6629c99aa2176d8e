/*
 * Receives the Retrofit result of a cross-promo download: a successful response has its body
 * stamped with the current time as downloadDate, saved through CrossPromoLogic and then refreshed,
 * while a failure is only logged.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

internal class CrossPromoCallback : Callback<CrossPromoSet> {
  private val logic: CrossPromoLogic?

  constructor(logic: CrossPromoLogic?) {
    this.logic = logic
  }

  override fun onResponse(call: Call<CrossPromoSet>?, response: Response<CrossPromoSet>?) {
    if (response!!.isSuccessful) {
      val crossPromoSet = response.body()!!
      crossPromoSet.downloadDate = Date()
      logic?.let {
        it.saveCrossPromoSet(crossPromoSet)
        it.refreshSet()
      }
    }
  }

  override fun onFailure(call: Call<CrossPromoSet>?, t: Throwable?) {
    Log.d("Kawaii RetroFitFailure", t?.message.toString())
  }
}

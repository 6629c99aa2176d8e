/*
 * Declares the Retrofit GET that fetches an app's cross-promo set from JSON through Gson.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Cross promo endpoints
 */
interface CrossPromoService {

    @GET("{appId}/data.json")
    fun crossPromoAsync(@Path("appId") appId: String): Call<CrossPromoSet>
}

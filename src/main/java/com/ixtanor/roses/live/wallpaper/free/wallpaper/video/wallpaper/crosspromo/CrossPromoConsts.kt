package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

object CrossPromoConsts {
  const val endpointUrl = "https://promo-server.example/crosspromo/"
  const val dataFilename = "set.data"
  const val appId = "wp-roses-video"
}

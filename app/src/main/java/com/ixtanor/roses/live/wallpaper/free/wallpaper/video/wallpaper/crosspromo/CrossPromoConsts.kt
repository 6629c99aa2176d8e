package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

object CrossPromoConsts {
  // The system property crosspromo.endpoint points it at another server, such as the stand-in of stubs/
  val endpointUrl: String get() = System.getProperty("crosspromo.endpoint", "https://promo-server.example/crosspromo/")
  const val dataFilename = "set.data"
  const val appId = "wp-roses-video"
}

/*
 * Serializable value for one cross-promo entry; an ico_local of 0 means no bundled icon, and
 * toString emits one semicolon-separated line.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

import java.io.Serializable

data class CrossPromoItem constructor(
  val ico_url: String? = null,
  val ico_local: Int = 0,
  val title: String? = null,
  val url: String? = null
) : Serializable {
  override fun toString(): String {
    return "ico_url=$ico_url;ico_local=$ico_local;title=$title;url=$url\n"
  }
}

/*
 * Holds an app's cross-promo items in three lists, launcher, settings and wall, with the app id
 * and download time. It is Serializable so CrossPromoLogic can store it in a file, and Gson fills
 * it from the endpoint's JSON. downloadDate defaults to the creation time. initial() instead gives
 * a set with a null date, which CrossPromoLogic treats as needing a download.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * Describes cross promo set.
 * Should be compatible with Gson because of CrossPromoService.
 */
data class CrossPromoSet (
        var appId: String? = null
) : Serializable {

    // downloadDate is null for the initial set
    var downloadDate: Date? = Date()

    var launcher: List<CrossPromoItem> = ArrayList()

    var settings: List<CrossPromoItem> = ArrayList()

    var wall: List<CrossPromoItem> = ArrayList()

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("< ")
        sb.append("appId=").append(appId)
        sb.append("; date=").append(downloadDate)
        sb.append("\n")

        sb.append("launcher=\n")
        for (item in launcher)
            sb.append(item).append(";\n")
        sb.append("settings=\n")
        for (item in settings)
            sb.append(item).append(";\n")
        sb.append("wall=\n")
        for (item in wall)
            sb.append(item).append(";\n")
        sb.append("\n >")

        return sb.toString()
    }

    /**
     * Equality uses appId alone, so sets for the same app are equal even when their items or dates
     * differ. hashCode matches this, and a null appId hashes to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CrossPromoSet) return false

        return appId == other.appId
    }

    override fun hashCode(): Int {
        return appId?.hashCode() ?: 0
    }

    companion object {

        /**
         * The null date marks this set as never downloaded.
         */
        fun initial(appId: String): CrossPromoSet {
            val ret = CrossPromoSet()
            ret.appId = appId
            ret.downloadDate = null
            return ret
        }
    }
}

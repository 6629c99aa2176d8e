/*
 * Keeps one shared cross-promo set in memory and in a private file, and fetches fresh sets from a
 * remote endpoint. getInstance returns the single object, and initialize must run before the other
 * methods, because they rely on its service, appId and context. initialize builds the Retrofit
 * service, stores the listener and loads any saved set. downloadData hands the async response to
 * CrossPromoCallback with this object. saveCrossPromoSet writes a set to disk and reloads it, so
 * the in-memory set and the listener follow what is stored.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

import android.content.Context

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Date

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CrossPromoLogic private constructor() {
    var crossPromoSet: CrossPromoSet? = null
        private set
    private var service: CrossPromoService? = null
    private lateinit var appId: String
    private var context: Context? = null
    private var callback: OnCrossPromoRefreshedListener? = null

    @Suppress("unused")
    fun setOnCrossPromoRefreshedListener(callback: OnCrossPromoRefreshedListener) {
        this.callback = callback
    }

    fun initialize(appId: String, context: Context?, callback: OnCrossPromoRefreshedListener) {
        this.service = Retrofit.Builder()
                .baseUrl(CrossPromoConsts.endpointUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(CrossPromoService::class.java)
        this.appId = appId
        this.context = context
        this.callback = callback
        refreshSet()
    }

    /**
     * Reads the set back by Java deserialization. A missing file or an unknown class returns false
     * and leaves the current set unchanged. The listener is told only after a successful load.
     */
    fun refreshSet(): Boolean {
        try {
            val fin = context!!.openFileInput(CrossPromoConsts.dataFilename)
            val set = fin.use { ObjectInputStream(it).readObject() as CrossPromoSet }
            crossPromoSet = set

            callback?.onCrossPromoRefreshed()
        } catch (ioe: IOException) {
            return false
        } catch (cnfe: ClassNotFoundException) {
            return false
        }

        return true
    }

    /**
     * The stream is closed before refreshSet so the file is complete when it is read back. The
     * result reflects only the write, since refreshSet's result is not checked.
     */
    fun saveCrossPromoSet(set: CrossPromoSet): Boolean {
        try {
            val fout = context!!.openFileOutput(CrossPromoConsts.dataFilename, Context.MODE_PRIVATE)
            val oos = ObjectOutputStream(fout)
            oos.writeObject(set)
            oos.close()
            refreshSet()
        } catch (ioe: IOException) {
            return false
        }
        return true
    }

    fun downloadData() {
        val call = service!!.crossPromoAsync(appId)
        call.enqueue(CrossPromoCallback(this))
    }

    /**
     * Throws if no set is loaded yet, and returns null for an initial set.
     */
    fun lastDownloadDataTime(): Date? {
        return crossPromoSet!!.downloadDate
    }

    /**
     * A missing set or a null date means a download is due.
     */
    fun ifDownloadNewData(): Boolean {
        if (crossPromoSet == null) return true
        if (crossPromoSet!!.downloadDate == null) return true

        val currentTimestampLong = Date().time
        val downloadTimestampLong = crossPromoSet!!.downloadDate!!.time

        // For example, a set downloaded 25 hours ago gives 90000 s, which is more than 86400, so
        // this returns true; at exactly 24 hours it returns false.
        val diffInSec = (currentTimestampLong - downloadTimestampLong) / 1000
        // refresh at most once a day
        return 86400 < diffInSec
    }

    interface OnCrossPromoRefreshedListener {
        fun onCrossPromoRefreshed()
    }

    companion object {

        @Volatile
        private var instance: CrossPromoLogic? = null

        /**
         * Double-checked locking on the volatile field creates at most one instance, and the
         * method returns non-null after the block.
         */
        fun getInstance(): CrossPromoLogic? {
            if (instance == null) {
                synchronized(CrossPromoLogic::class.java) {
                    if (instance == null) {
                        instance = CrossPromoLogic()
                    }
                }
            }

            return instance
        }
    }
}

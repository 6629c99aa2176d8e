/*
 * Checks when CrossPromoLogic fetches a new promo set and that a fetched set reaches the
 * launcher's list. The first test starts a local Python http.server through StubServer, points
 * crosspromo.endpoint at it and polls the singleton logic until downloadDate is set. The second
 * test builds fresh instances by reflection, so each behaves like a new process, and drives
 * ifDownloadNewData with saved sets of chosen ages.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.widget.ListView
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoConsts
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoItem
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoLogic
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CrossPromoTest {
    @Test
    fun launcherDownloadsSetFromServerOnThisMachine() {
        StubServer().use { server ->
            System.setProperty("crosspromo.endpoint", "http://127.0.0.1:${server.port}/crosspromo/")
            try {
                // The initial set has no download date, which makes a download due when the
                // launcher starts.
                saveSet(CrossPromoSet.initial(CrossPromoConsts.appId))
                // The launcher that asked is gone before the answer comes
                server.signal("STOP")
                launch().pause().stop().destroy()
                // SIGCONT lets the held answer through to a logic whose launcher is already gone.
                server.signal("CONT")
                val logic = CrossPromoLogic.getInstance()!!
                // Each poll also runs the main looper, so work posted by the download can finish;
                // the loop gives up after 10 s.
                val deadline = System.currentTimeMillis() + 10_000
                while (logic.crossPromoSet!!.downloadDate == null && System.currentTimeMillis() < deadline) {
                    Thread.sleep(50)
                    idle()
                }
                // crossPromoSet is what refreshSet read back from set.data
                assertNotNull(logic.lastDownloadDataTime())
                val activity = startLauncher()
                val list = activity.findViewById<ListView>(R.id.list_view_cross_promo)
                // The titles come from the set that the server serves.
                assertEquals(listOf("Tulips Live Wallpaper", "Daisies Live Wallpaper"),
                    (0 until list.adapter.count).map { (list.adapter.getItem(it) as CrossPromoItem).title })
            } finally {
                System.clearProperty("crosspromo.endpoint")
            }
        }
    }

    @Test
    fun downloadIsDueWithoutSetOrDateAndAfterMoreThanADay() {
        // A new instance stands for the logic of a new process
        val newLogic = { CrossPromoLogic::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }
        val logic = newLogic()
        // A fresh instance holds no set, so a download is due.
        assertTrue(logic.ifDownloadNewData())
        logic.initialize(CrossPromoConsts.appId, app, noRefresh)
        assertFalse(logic.refreshSet())

        logic.saveCrossPromoSet(CrossPromoSet.initial(CrossPromoConsts.appId))
        // A set without a download date still makes a download due.
        assertTrue(logic.ifDownloadNewData())
        // The limit is more than 86,400 s, one day: a set 86,401 s old is due, one exactly 86,400
        // s old is not.
        for ((ageSeconds, due) in listOf(86_401L to true, 86_400L to false)) {
            logic.saveCrossPromoSet(promoSet().apply { downloadDate = Date(System.currentTimeMillis() - ageSeconds * 1000) })
            assertEquals(due, logic.ifDownloadNewData())
        }
        // The next start loads the saved set on initialize and asks for none within the day
        val restarted = newLogic()
        restarted.initialize(CrossPromoConsts.appId, app, noRefresh)
        // initialize reads the last set saved above, dated a day back.
        assertFalse(restarted.ifDownloadNewData())
    }
}

/*
 * Checks the launcher screen's taps: the cross-promo rows, the set-wallpaper button, the
 * interstitial's failure toasts and the "my other apps" screen. Sets saved before startLauncher
 * decide the rows listed. InterstitialAd.fillForTests chooses whether an ad loads, and the After
 * hook sets it back to false. Started activities are read from the shadow, not run, except
 * CrossPromoActivity, which is built from the launcher's intent.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoActivity
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @After
    fun noFill() {
        // A static flag, so it is reset after each test to keep later tests from seeing a loaded
        // ad.
        InterstitialAd.fillForTests = false
    }

    @Test
    fun crossPromoRowsOpenTheirUrl() {
        // The third item has a title only, with no link.
        saveSet(promoSet("Tulips", "Daisies").apply { launcher = launcher + CrossPromoItem(title = "Soon") })
        val activity = startLauncher()
        val list = activity.findViewById<ListView>(R.id.list_view_cross_promo)
        // Two linked items plus the one without a link make 3 rows.
        assertEquals(3, list.adapter.count)
        // A row without a link does nothing
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        // Null means no activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)

        val row = list.adapter.getView(1, null, list)
        assertEquals("Daisies", row.findViewById<TextView>(R.id.title).text)
        list.performItemClick(row, 1, 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // promoSet builds the link from the title.
        assertEquals("https://example.com/Daisies", intent.dataString)
    }

    @Test
    fun setWallpaperOpensChooserAfterNoFillAndAfterClosedAd() {
        val activity = startLauncher()
        // One launcher taps the button twice, first with no ad to show and then with one; both
        // taps must end in the chooser.
        for (fill in listOf(false, true)) {
            InterstitialAd.fillForTests = fill
            activity.findViewById<View>(R.id.btn_set_wallpaper).performClick()
            idle()
            // Reading the intent removes it, so the second round sees only its own request.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, intent.action)
            // The chooser is pointed at this app's wallpaper service.
            assertEquals(ComponentName(activity, VideoWallpaperService::class.java),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        }
    }

    @Test
    fun adFailureShowsToastOnlyForKnownCodes() {
        val controller = launch()
        val fragment = launcherFragment(controller.get())
        // Reflection reaches the fragment's ad so that failures can be delivered directly to its
        // listener.
        val ad = LauncherFragment::class.java.getDeclaredField("mInterstitialAd")
            .apply { isAccessible = true }.get(fragment) as InterstitialAd
        // Baseline count, since the start may already have shown toasts.
        val shown = ShadowToast.shownToastCount()

        ad.adListener!!.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR)
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.ToastNetworkError), ShadowToast.getTextOfLatestToast())
        // A code the listener does not know adds no toast.
        ad.adListener!!.onAdFailedToLoad(99)
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        // An answer that comes after the screen is gone shows nothing
        controller.pause().stop().destroy()
        ad.adListener!!.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR)
        assertEquals(shown + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun myOtherAppsListsWallItemsOpensUrlAndCloses() {
        // Only the wall list gets the row without a link; the launcher list keeps two rows.
        saveSet(promoSet("Tulips", "Daisies").apply { wall = wall + CrossPromoItem(title = "Soon") })
        val launcher = startLauncher()
        launcher.findViewById<View>(R.id.btn_view_my_other_apps).performClick()
        // Built from the launcher's own intent, so anything that intent carries reaches the
        // activity.
        val promo = Robolectric.buildActivity(CrossPromoActivity::class.java, shadowOf(launcher).nextStartedActivity)
            .setup().get()
        val list = promo.listView
        assertEquals(3, list.adapter.count)
        // A row without a link does nothing
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        assertNull(shadowOf(promo).nextStartedActivity)

        // Row 0 is Tulips.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        assertEquals("https://example.com/Tulips", shadowOf(promo).nextStartedActivity.dataString)
        promo.findViewById<View>(R.id.btn_close).performClick()
        // Close finishes the activity.
        assertTrue(promo.isFinishing)
    }
}

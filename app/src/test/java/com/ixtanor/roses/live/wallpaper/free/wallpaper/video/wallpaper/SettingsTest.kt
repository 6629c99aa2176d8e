/*
 * Checks the wallpaper settings screen: the background dialog with image rows, the link rows, the
 * back press that may show an AppLovin interstitial, and edge cases of ListPreference and
 * LinkPreference. The h900dp qualifier and the fixed layout in row give the preference list enough
 * height for rows to exist as child views, since the list creates views only for rows that fit.
 * Rows are found by their text; dialog rows are clicked as list items so the dialog's item
 * listener runs.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.applovin.sdk.AppLovinSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class SettingsTest {
    @After
    fun noFill() {
        // A static flag, so it is reset after each test to keep later tests from getting an ad.
        AppLovinSdk.fillForTests = false
    }

    private fun startSettings(): Pair<VideoWallpaperSettingsActivity, VideoWallpaperSettingsFragment> {
        val activity = Robolectric.buildActivity(VideoWallpaperSettingsActivity::class.java).setup().get()
        // Runs posted main-looper work before the fragment is looked up.
        idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.settings_container) as VideoWallpaperSettingsFragment
    }

    private fun row(fragment: VideoWallpaperSettingsFragment, text: String): View {
        val list = fragment.listView
        // A 0 spec is UNSPECIFIED; the fixed 480×900 layout that follows is what creates the row
        // views.
        list.measure(0, 0)
        list.layout(0, 0, 480, 900)
        // first throws when no laid-out row shows the text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.showsText(text) }
    }

    private fun backgroundDialog(fragment: VideoWallpaperSettingsFragment): AlertDialog {
        row(fragment, "Background").performClick()
        idle()
        // The dialog just opened by the Background row is the newest one.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.tap(position: Int) {
        // The position is also passed as the row id.
        listView!!.performItemClick(listView!!.adapter.getView(position, null, listView), position, position.toLong())
        idle()
    }

    @Test
    fun settingsRowsPickBackgroundAndOpenLinks() {
        // One linked item, so a "Tulips" link row appears on the screen.
        saveSet(promoSet("Tulips"))
        val (activity, fragment) = startSettings()
        val dialog = backgroundDialog(fragment)
        val list = dialog.listView!!
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("Red roses", "White roses"),
            rows.map { it.findViewById<TextView>(R.id.imagelistpreference_text).text.toString() })
        // Nothing is stored, so the default value's row, the first, is the checked one.
        assertEquals(listOf(true, false), rows.map { it.findViewById<RadioButton>(R.id.imagelistpreference_radio).isChecked })
        dialog.tap(1)
        // Tapping row 1 stores that row's entry value under the preference key.
        assertEquals("background_2", PreferenceManager.getDefaultSharedPreferences(app)
            .getString("image_list_preference_background", null))

        row(fragment, "Other funny apps").performClick()
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
            shadowOf(activity).nextStartedActivity.dataString)
        row(fragment, "Tulips").performClick()
        assertEquals("https://example.com/Tulips", shadowOf(activity).nextStartedActivity.dataString)
        val screen = fragment.preferenceScreen
        // The trademark row is last, after the link rows taken from the set.
        assertEquals("preference_trademark", screen.getPreference(screen.preferenceCount - 1).key)
    }

    @Test
    fun backPressShowsLoadedAdBeforeFinishing() {
        val (withoutAd, _) = startSettings()
        // Without an ad, back finishes the activity at once.
        withoutAd.onBackPressed()
        assertTrue(withoutAd.isFinishing)

        AppLovinSdk.fillForTests = true
        val (withAd, _) = startSettings()
        // With an ad, back shows it first; the activity finishes after the ad's hidden callback,
        // which AppLovinInterstitialAdDialog posts and the idle below runs.
        withAd.onBackPressed()
        assertFalse(withAd.isFinishing)
        idle()
        assertTrue(withAd.isFinishing)
    }

    @Test
    fun backgroundDialogKeepsRefusedValueListsEntriesBeyondIconsAndNeedsEntries() {
        val (_, fragment) = startSettings()
        val background = fragment.findPreference("image_list_preference_background") as ListPreference
        // Every change is refused, so the value cannot move.
        background.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ -> false }
        // One more entry than the preference has in its XML.
        background.entries = arrayOf("Red roses", "White roses", "Pink roses")
        background.entryValues = arrayOf("background_1", "background_2", "background_3")
        val dialog = backgroundDialog(fragment)
        // All three entries get rows.
        assertEquals(3, dialog.listView!!.adapter.count)
        dialog.tap(2)
        // The refused tap leaves the default value in place.
        assertEquals("background_1", background.value)

        // An empty attribute set leaves entries and entryIcons null.
        val bare = ListPreference(fragment.requireContext(), Robolectric.buildAttributeSet().build())
        bare.key = "bare"
        fragment.preferenceScreen.addPreference(bare)
        // Opening the dialog for a preference with no entries must throw IllegalStateException,
        // whether at once or while the looper runs.
        assertThrows(IllegalStateException::class.java) {
            fragment.onDisplayPreferenceDialog(bare)
            idle()
        }
    }

    @Test
    fun linkRowPrefersIconIdAndIgnoresTapWithoutUrl() {
        val (activity, fragment) = startSettings()
        val link = LinkPreference(fragment.requireContext())
        link.setIconId(R.drawable.btn_marker_ad)
        // Both an icon id and an icon url are set; the id must win.
        link.setIconUrl("https://example.com/icon.png")
        link.setLabel("No url")
        fragment.preferenceScreen.addPreference(link)
        // Lets the added row be bound before it is looked up.
        idle()

        val row = row(fragment, "No url")
        assertEquals(R.drawable.btn_marker_ad,
            shadowOf(row.findViewById<ImageView>(R.id.imgv_link_preference).drawable).createdFromResId)
        row.performClick()
        // A row without a url starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

/*
 * Checks the consent flow that MainActivity runs before the launcher. A first start shows the
 * form, and the answer is stored as a ConsentStatus ordinal in the "npa" preferences under the
 * use_non_personalized_ads key. createConsentedAdRequest turns that stored value into the ad
 * request's npa extra. Tests set ConsentInformation's status before starting the activity to skip
 * the form, and they reach a fragment's interstitial by reflection to deliver an ad answer at a
 * chosen moment.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    /**
     * Getters, so each read sees the preferences and string as they are at that moment.
     */
    private val npaPreferences get() = app.getSharedPreferences("npa", Context.MODE_PRIVATE)
    private val npaKey get() = app.getString(R.string.use_non_personalized_ads)
    /**
     * Null when the request carries no npa extra, which the tests expect only while PERSONALIZED
     * is stored.
     */
    private fun npaExtra() = IIMConsentForm.createConsentedAdRequest(app).getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")

    @Test
    fun firstStartAsksForConsentThenShowsLauncherAfterNoFill() {
        // No consent status is set, so the form appears instead of the launcher.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val form = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(form.isShowing)
        assertNull(activity.findViewById<View>(R.id.btn_set_wallpaper))

        // The negative button answers non-personalized; the no-fill toast and the launcher are
        // then expected to follow.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The -1 default makes the assertion fail if nothing was written.
        assertEquals(ConsentStatus.NON_PERSONALIZED.ordinal, npaPreferences.getInt(npaKey, -1))
        assertEquals(app.getString(R.string.ToastNoFill), ShadowToast.getTextOfLatestToast())
        assertNotNull(activity.findViewById<View>(R.id.btn_set_wallpaper))
    }

    @Test
    fun knownConsentIsCopiedToPreferencesWithoutForm() {
        val activity = startLauncher(ConsentStatus.PERSONALIZED)
        // A known status skips the form altogether.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(ConsentStatus.PERSONALIZED.ordinal, npaPreferences.getInt(npaKey, -1))
        assertNotNull(activity.findViewById<View>(R.id.btn_set_wallpaper))
    }

    @Test
    fun consentButtonOnLauncherChangesNextAdRequest() {
        val activity = startLauncher(ConsentStatus.NON_PERSONALIZED)
        assertEquals("1", npaExtra())

        activity.findViewById<View>(R.id.btn_consent_form).performClick()
        idle()
        // The positive button answers personalized.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        // The very next request reflects the new answer and carries no npa extra.
        assertNull(npaExtra())
    }

    @Test
    fun adRequestIsNonPersonalizedUnlessPersonalizedIsStored() {
        // With nothing stored, the request is non-personalized.
        assertEquals("1", npaExtra())
        for ((stored, expected) in listOf(ConsentStatus.PERSONALIZED.ordinal to null,
                ConsentStatus.NON_PERSONALIZED.ordinal to "1", 7 to "1")) {
            // commit writes synchronously, so npaExtra reads the new value.
            npaPreferences.edit().putInt(npaKey, stored).commit()
            assertEquals(expected, npaExtra())
        }
    }

    @Test
    fun consentAndAdAnswersAfterRotationLeaveTheOldScreenAlone() {
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.NON_PERSONALIZED
        // Rotated before the consent answer and the ad's answer arrive
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume()
        // The first fragment is the navigation host, and its first child is the ConsentFragment
        // that owns the ad.
        val old = controller.get().supportFragmentManager.fragments[0].childFragmentManager.fragments[0]
        val ad = ConsentFragment::class.java.getDeclaredField("mInterstitialAd")
            .apply { isAccessible = true }.get(old) as InterstitialAd
        controller.recreate()
        idle()
        // No idle ran before recreate, so this answer arrives late; the new activity must still
        // show the launcher.
        ad.adListener!!.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
        assertNotNull(controller.get().findViewById<View>(R.id.btn_set_wallpaper))
    }
}

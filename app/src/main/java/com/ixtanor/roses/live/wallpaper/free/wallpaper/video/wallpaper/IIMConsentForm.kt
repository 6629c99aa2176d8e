/*
 * Wraps the Consent SDK to fetch a user's consent status, show the consent form when needed, store
 * the result and build matching ad requests. verifyConsentStatus asks for the status of one
 * publisher id. When the status is UNKNOWN and the request location is in the EEA or unknown, it
 * calls show(), which builds and loads a form that displays itself once loaded. Known statuses and
 * choices made in the form are saved as the enum ordinal in the "npa" shared preferences. The
 * companion's createConsentedAdRequest later reads that value back. The optional listener is told
 * about each step; it is called null-safely, so it may be absent.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.content.Context
import android.os.Bundle

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

import java.net.MalformedURLException
import java.net.URL

class IIMConsentForm {
    /**
     * Assigned by show or showWithAdFreeOption just before load(); onConsentFormLoaded
     * dereferences it, so a form must only be loaded through those methods.
     */
    private var form: ConsentForm? = null
    /**
     * Nullable, but both constructors set it, and the preference writes use it with !!.
     */
    private var context: Context? = null
    private var privacyURL: String
    private var onIIMConsentFormListener: OnIIMConsentFormListener? = null

    constructor(context: Context, privacyURL: String) {
        this.context = context
        this.privacyURL = privacyURL
    }

    constructor(context: Context, privacyURL: String, onIIMConsentFormListener: OnIIMConsentFormListener) {
        this.context = context
        this.privacyURL = privacyURL
        this.onIIMConsentFormListener = onIIMConsentFormListener
    }

    fun setPrivacyURL(privacyURL: String) {
        this.privacyURL = privacyURL
    }

    fun setOnIIMConsentFormListener(listener: OnIIMConsentFormListener) {
        onIIMConsentFormListener = listener
    }

    interface OnIIMConsentFormListener {
        fun onConsentFormOpened()
        /**
         * "userPrefersAdFree" is true if the user chose the ad-free option.
         */
        fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean?)
        fun onConsentFormError(errorDescription: String)
        fun onConsentInfoUpdated(consentStatus: ConsentStatus, willShowConsentForm: Boolean)
        fun onFailedToUpdateConsentInfo(errorDescription: String)
    }

    /**
     * A malformed privacy URL string is only printed, and the builder then receives a null URL.
     * The form always offers the personalized and non-personalized choices.
     */
    private fun createBuilder(): ConsentForm.Builder {

        var privacyURL: URL? = null
        try {
            privacyURL = URL(this.privacyURL)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        return ConsentForm.Builder(context, privacyURL)
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        // Displays the form as soon as the SDK has loaded it, so callers only need
                        // to trigger load().
                        form!!.show()
                    }

                    override fun onConsentFormOpened() {
                        this@IIMConsentForm.onIIMConsentFormListener?.onConsentFormOpened()
                    }

                    override fun onConsentFormClosed(
                            consentStatus: ConsentStatus,
                            userPrefersAdFree: Boolean?
                    ) {
                        // Stores the choice before notifying the listener, so a listener that
                        // builds an ad request from stored preferences sees the new status.
                        optUseNonPersonalizedAds(consentStatus)
                        onIIMConsentFormListener?.onConsentFormClosed(consentStatus, userPrefersAdFree)
                    }

                    override fun onConsentFormError(errorDescription: String) {
                        onIIMConsentFormListener?.onConsentFormError(errorDescription)
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
    }

    /**
     * Builds a fresh form on each call, replacing any previous one, with the extra ad-free choice
     * added.
     */
    fun showWithAdFreeOption() {
        this.form = createBuilder()
                .withAdFreeOption()
                .build()
        this.form!!.load()
    }

    fun show() {
        this.form = createBuilder().build()
        this.form!!.load()
    }

    /**
     * Requests the consent status for a single publisher id; the result comes back asynchronously
     * through the listener below.
     */
    fun verifyConsentStatus(admob_publisherid: String) {
        val consentInformation = ConsentInformation.getInstance(context)
        consentInformation.requestConsentInfoUpdate(
                arrayOf(admob_publisherid),
                object : ConsentInfoUpdateListener {
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                        //Consent info updated.
                        val willShowConsentForm: Boolean

                        // UNKNOWN inside the EEA or at an unknown location shows the form and
                        // reports true. UNKNOWN elsewhere stores nothing and reports false.
                        // PERSONALIZED or NON_PERSONALIZED is stored and reports false. The
                        // listener is told in every branch.
                        when (consentStatus) {
                            ConsentStatus.UNKNOWN -> {
                                val inEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown
                                if (inEeaOrUnknown) {
                                    show()
                                    willShowConsentForm = true
                                } else {
                                    willShowConsentForm = false
                                }
                            }
                            ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED -> {
                                optUseNonPersonalizedAds(consentStatus)
                                willShowConsentForm = false
                            }
                            else -> willShowConsentForm = false
                        }

                        this@IIMConsentForm.onIIMConsentFormListener?.onConsentInfoUpdated(consentStatus, willShowConsentForm)
                    }

                    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                        // User's consent status failed to update.
                        onIIMConsentFormListener?.onFailedToUpdateConsentInfo(errorDescription)
                    }
                })
    }

    /**
     * Stores the user's consent choice in the shared preferences.
     */
    private fun optUseNonPersonalizedAds(consentStatus: ConsentStatus) {
        setConsentStatusSharedPrefValue(context!!, consentStatus)
    }

    private fun setConsentStatusSharedPrefValue(context: Context, consentStatus: ConsentStatus) {
        // The status is saved as its enum ordinal, so the stored number depends on the declaration
        // order of ConsentStatus, and the reader below compares against the same ordinals.
        val mSharedPreferencesEditor = context.getSharedPreferences("npa", Context.MODE_PRIVATE).edit()

        mSharedPreferencesEditor.putInt(context.getString(R.string.use_non_personalized_ads), consentStatus.ordinal)

        mSharedPreferencesEditor.apply()
    }

    companion object { //used to create static methods
        /**
         * Returns UNKNOWN when nothing has been stored, because the default is UNKNOWN's ordinal,
         * and also for any value matching neither known status.
         */
        private fun getConsentStatusSharedPrefValue(context: Context): ConsentStatus {
            val sharedPref = context.getSharedPreferences("npa", Context.MODE_PRIVATE)
            val sharedPrefValue = sharedPref.getInt(
                    context.getString(R.string.use_non_personalized_ads),
                    ConsentStatus.UNKNOWN.ordinal
            )

            return when{
                sharedPrefValue == ConsentStatus.NON_PERSONALIZED.ordinal -> ConsentStatus.NON_PERSONALIZED
                sharedPrefValue == ConsentStatus.PERSONALIZED.ordinal -> ConsentStatus.PERSONALIZED
                else -> ConsentStatus.UNKNOWN
            }
        }

        /**
         * Only a stored PERSONALIZED yields a plain request. NON_PERSONALIZED, UNKNOWN and an
         * empty store all add an AdMob extras bundle with "npa" set to "1", which asks for
         * non-personalized ads. For example, on first launch with no stored value the request
         * carries that bundle.
         */
        fun createConsentedAdRequest(context: Context): AdRequest {
            val consentStatus = getConsentStatusSharedPrefValue(context)

            return when (consentStatus) {
                ConsentStatus.PERSONALIZED -> AdRequest.Builder().build()
                else -> Bundle().let {
                    it.putString("npa", "1")
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, it).build()
                }
            }
        }
    }
}

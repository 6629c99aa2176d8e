// Stand-in for the Google consent SDK, which is not served: only the members that the app calls. It
// keeps the user's choice in its own preferences; with no server to ask, the request location is
// unknown. Its form is a dialog with the privacy policy URL and a button for each enabled option.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean?) {}
    open fun onConsentFormError(errorDescription: String) {}
}

class ConsentInformation private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE)

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(preferences.getString(STATUS_KEY, null) ?: ConsentStatus.UNKNOWN.name)
        set(value) = preferences.edit().putString(STATUS_KEY, value.name).apply()

    /**
     * Always true in this stub, whereas the Consent SDK answers from the location its server
     * reports after an update.
     */
    val isRequestLocationInEeaOrUnknown = true

    /**
     * The publisher IDs are ignored and no server is asked: the stored status is posted back
     * unchanged, whereas the Consent SDK fetches the status from its server.
     */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        val status = consentStatus
        Handler(Looper.getMainLooper()).post { listener.onConsentInfoUpdated(status) }
    }

    companion object {
        private const val STATUS_KEY = "consent_status"

        @JvmStatic
        fun getInstance(context: Context?) = ConsentInformation(context!!.applicationContext)
    }
}

class ConsentForm private constructor(private val builder: Builder) {

    fun load() {
        Handler(Looper.getMainLooper()).post {
            if (builder.privacyUrl == null) builder.listener?.onConsentFormError("A privacy policy URL is required")
            else builder.listener?.onConsentFormLoaded()
        }
    }

    fun show() {
        val dialog = AlertDialog.Builder(builder.context)
            .setTitle("Ads")
            .setMessage("Privacy policy: ${builder.privacyUrl}")
            .setCancelable(false)
        if (builder.personalized)
            dialog.setPositiveButton("Personalized ads") { _, _ -> close(ConsentStatus.PERSONALIZED, false) }
        if (builder.nonPersonalized)
            dialog.setNegativeButton("Non-personalized ads") { _, _ -> close(ConsentStatus.NON_PERSONALIZED, false) }
        if (builder.adFree)
            dialog.setNeutralButton("Ad-free") { _, _ -> close(ConsentStatus.UNKNOWN, true) }
        dialog.show()
        builder.listener?.onConsentFormOpened()
    }

    private fun close(status: ConsentStatus, userPrefersAdFree: Boolean) {
        ConsentInformation.getInstance(builder.context).consentStatus = status
        builder.listener?.onConsentFormClosed(status, userPrefersAdFree)
    }

    class Builder(internal val context: Context?, internal val privacyUrl: URL?) {
        internal var listener: ConsentFormListener? = null
        internal var personalized = false
        internal var nonPersonalized = false
        internal var adFree = false

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }
        fun withPersonalizedAdsOption() = apply { personalized = true }
        fun withNonPersonalizedAdsOption() = apply { nonPersonalized = true }
        fun withAdFreeOption() = apply { adFree = true }
        fun build() = ConsentForm(this)
    }
}

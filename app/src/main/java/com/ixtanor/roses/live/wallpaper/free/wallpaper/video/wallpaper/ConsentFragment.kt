/*
 * Runs the consent check on the way into the app, then shows one interstitial ad and moves on to
 * the launcher fragment. onCreateView first builds the interstitial and its listener, then starts
 * IIMConsentForm's consent check. Each consent callback that settles the user's choice loads the
 * ad with a request built from the stored consent status. A loaded ad is shown at once. Closing
 * the ad or failing to load it sets a flag that onResume acts on, so navigation waits until the
 * fragment is back in the foreground.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class ConsentFragment : Fragment() {
    /**
     * Created before the consent check starts, because the consent callbacks dereference it with
     * !! and can only fire after this is set.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Shared between the ad listener and onResume: when the interstitial closes, the fragment
     * resumes and onResume performs the deferred navigation.
     */
    private var redirectToNextFragmentOnResume = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_consent, container, false)

        mInterstitialAd = InterstitialAd(context!!)
        mInterstitialAd?.apply {
            adUnitId = getString(R.string.admob_interstitialunitid)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Shows the ad as soon as it is loaded, so it appears right after consent
                    // handling without any user action.
                    mInterstitialAd?.show()
                }

                override fun onAdOpened() {
                }

                override fun onAdLeftApplication() {
                    // Called when an ad leaves the app (browser etc.).
                }

                override fun onAdClosed() {
                    // Only marks the redirect here; the navigation itself happens in onResume once
                    // the fragment is showing again.
                    redirectToNextFragmentOnResume = true
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // Only these four codes produce a toast, and any other code shows nothing;
                    // context?.let skips the toast if the fragment is no longer attached.
                    when(errorCode) {
                        AdRequest.ERROR_CODE_INTERNAL_ERROR -> context?.let { Toast.makeText(it, R.string.ToastInternalError, Toast.LENGTH_LONG).show() }
                        AdRequest.ERROR_CODE_INVALID_REQUEST -> context?.let { Toast.makeText(it, R.string.ToastInvalidRequest, Toast.LENGTH_LONG).show() }
                        AdRequest.ERROR_CODE_NETWORK_ERROR -> context?.let { Toast.makeText(it, R.string.ToastNetworkError, Toast.LENGTH_LONG).show() }
                        AdRequest.ERROR_CODE_NO_FILL -> context?.let { Toast.makeText(it, R.string.ToastNoFill, Toast.LENGTH_LONG).show() }
                    }

                    //forward to the next fragment in case there's no ad loaded
                    if (isAdded && isVisible) findNavController().navigate(R.id.action_consent_fragment_to_launcher_fragment)
                    // When the fragment was not added and visible at failure time, this flag makes
                    // the next onResume do the navigation instead.
                    redirectToNextFragmentOnResume = true
                }
            }
        }


        // The ad is loaded from whichever callback settles consent, so it is never requested while
        // the consent form may still be on screen.
        IIMConsentForm(context!!, getString(R.string.iim_privacy_url), object : IIMConsentForm.OnIIMConsentFormListener {
            override fun onConsentFormError(errorDescription: String) {
            }

            override fun onConsentFormOpened() {
                // Consent form was opened.
            }

            // IIMConsentForm stores the chosen status before calling this, so the request built
            // here already reflects the user's choice.
            override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean?) {
                // Consent form was closed.
                context?.let { mInterstitialAd!!.loadAd(IIMConsentForm.createConsentedAdRequest(it)) }
            }

            // If the form is about to appear, loading is left to onConsentFormClosed; otherwise
            // the status is already known or not needed and the ad loads now.
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus, willShowConsentForm: Boolean) {
                // Consent status was successfully updated.
                // willShowConsentForm indicates whether the consent form will be shown or not.
                // If the consent form will be shown, we won't load the ad.
                if (!willShowConsentForm) context?.let { mInterstitialAd!!.loadAd(IIMConsentForm.createConsentedAdRequest(it)) }
            }

            // Still loads an ad, using whatever status was stored earlier; with nothing stored,
            // createConsentedAdRequest returns the non-personalized request.
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                // Consent status could not be updated.
                context?.let { mInterstitialAd!!.loadAd(IIMConsentForm.createConsentedAdRequest(it)) }
            }
        }).verifyConsentStatus(getString(R.string.admob_publisherid))

        return v
    }

    override fun onResume() {
        super.onResume()
        // The flag is never cleared here, so every later resume of this fragment navigates again
        // while it stays true.
        if (redirectToNextFragmentOnResume) findNavController().navigate(R.id.action_consent_fragment_to_launcher_fragment)
    }
}

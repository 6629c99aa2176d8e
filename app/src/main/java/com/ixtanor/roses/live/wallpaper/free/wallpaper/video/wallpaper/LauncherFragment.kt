/*
 * Builds the launcher screen: a cross-promotion list, buttons to set the live wallpaper, open the
 * other-apps screen and show a consent form, and a banner ad. Tapping the set-wallpaper button
 * loads an interstitial ad and raises showWallpapers. The ad is shown as soon as it loads. The
 * system live wallpaper chooser, preselected to VideoWallpaperService, opens only after that ad
 * closes or fails to load. The list shows the launcher entries of the shared CrossPromoLogic set
 * and is rebuilt whenever that logic reports a refresh back to this fragment.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoActivity
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoConsts
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoItem
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoListViewAdapter
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoLogic
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoSet

/**
 * Serves as its own listener for button clicks, list row taps and cross-promotion refresh
 * callbacks, so onCreateView can wire all three to one instance.
 */
class LauncherFragment : Fragment(), View.OnClickListener, AdapterView.OnItemClickListener,
    CrossPromoLogic.OnCrossPromoRefreshedListener
{
    // Created in onCreateView; the set-wallpaper click only starts a load when this is non-null.
    private var mInterstitialAd: InterstitialAd? = null

    /*
        It indicates whether you click on Set Live Wallpaper button.
        The interstitial ad is showing and when it has been closed, application is
        setting live wallpaper. We don't set live wallpaper until ad is closed
    */
    private var showWallpapers = false

    // Shown by the consent image button and built with the privacy URL string resource.
    private var form: IIMConsentForm? = null

    private var crossPromoLogic: CrossPromoLogic? = null
    // The same list is handed to the adapter, so the tap position in onItemClick indexes straight
    // into it; it is replaced both here and in onCrossPromoRefreshed.
    private var rowItems: List<CrossPromoItem>? = null
    private var crossPromoListView: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.fragment_launcher, container, false)

        crossPromoListView = view.findViewById(R.id.list_view_cross_promo)
        // Initialization registers this fragment as listener before the set is read, so a later
        // download can call back onCrossPromoRefreshed.
        crossPromoLogic = CrossPromoLogic.getInstance()
        crossPromoLogic!!.initialize(CrossPromoConsts.appId, context, this)

        // A first run has no stored set, so an initial one is saved here; the non-null assertion
        // on the set below relies on this step.
        if (crossPromoLogic!!.crossPromoSet == null)
            crossPromoLogic!!.saveCrossPromoSet(CrossPromoSet.initial(CrossPromoConsts.appId))

        // Downloads only when the logic says new data is due; results arrive later through
        // onCrossPromoRefreshed, so the list first shows the stored entries.
        if (crossPromoLogic!!.ifDownloadNewData())
            crossPromoLogic!!.downloadData()

        rowItems = crossPromoLogic!!.crossPromoSet!!.launcher

        val adapter = context!!.let {
            CrossPromoListViewAdapter(
                it,
                R.layout.cross_promo_custom_list_item,
                rowItems
            )
        }
        crossPromoListView?.adapter = adapter
        crossPromoListView?.onItemClickListener = this

        val btnSetLiveWallpaper = view.findViewById<Button>(R.id.btn_set_wallpaper)
        btnSetLiveWallpaper.setOnClickListener(this)

        val btnViewMyOtherApps = view.findViewById<Button>(R.id.btn_view_my_other_apps)
        btnViewMyOtherApps.setOnClickListener(this)

        mInterstitialAd = InterstitialAd(context!!)
        mInterstitialAd?.adUnitId = getString(R.string.admob_interstitialunitid)
        // The wallpaper flow depends on this listener. Whichever ends the request first, closing
        // the ad or failing to load it, opens the chooser.
        mInterstitialAd?.adListener = object : AdListener()
        {
            override fun onAdLoaded()
            {
                mInterstitialAd?.show()
            }

            override fun onAdFailedToLoad(errorCode: Int)
            {
                // Only these four codes produce a toast; any other code is silent but still
                // reaches the wallpaper step below.
                when (errorCode)
                {
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> context?.let { Toast.makeText(it, R.string.ToastInternalError, Toast.LENGTH_LONG).show() }
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> context?.let { Toast.makeText(it, R.string.ToastInvalidRequest, Toast.LENGTH_LONG).show() }
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> context?.let { Toast.makeText(it, R.string.ToastNetworkError, Toast.LENGTH_LONG).show() }
                    AdRequest.ERROR_CODE_NO_FILL -> context?.let { Toast.makeText(it, R.string.ToastNoFill, Toast.LENGTH_LONG).show() }
                }

                // The flag is cleared before the chooser opens, so a later callback for the same
                // request cannot open it a second time.
                if (showWallpapers)
                {
                    showWallpapers = !showWallpapers
                    setVideoWallpaper()
                }
            }

            override fun onAdOpened() {}
            override fun onAdLeftApplication() {}
            override fun onAdClosed()
            {
                if (showWallpapers)
                {
                    showWallpapers = !showWallpapers
                    setVideoWallpaper()
                }
            }
        }

        form = IIMConsentForm(context!!, getString(R.string.iim_privacy_url))

        val consentButton = view.findViewById<ImageButton>(R.id.btn_consent_form)
        consentButton.setOnClickListener(this)

        val adView = view.findViewById<AdView>(R.id.adView)
        // The banner uses the same consent-aware request builder as the interstitial.
        val adRequest = IIMConsentForm.createConsentedAdRequest(context!!)
        adView.loadAd(adRequest)

        return view
    }

    override fun onClick(v: View?)
    {
        when (v?.id)
        {
            R.id.btn_set_wallpaper ->
            {
                // Each click starts a fresh interstitial load, and the flag set below is what lets
                // the ad callbacks open the chooser afterwards.
                if (mInterstitialAd != null)
                {
                    val adRequest = IIMConsentForm.createConsentedAdRequest(context!!)
                    mInterstitialAd?.loadAd(adRequest)
                }

                // Zmienna aby wiedzieć czy włączać animowane tapety po zamknięciu reklamy inerstitial
                showWallpapers = true
            }

            R.id.btn_view_my_other_apps -> viewMyOtherApps()

            R.id.btn_consent_form -> form?.show()
        }
    }

    // Does nothing when the fragment is detached, because activity is null then.
    private fun viewMyOtherApps()
    {
        activity?.let {
            val intent = Intent(it, CrossPromoActivity::class.java)
            it.startActivity(intent)
        }
    }

    // Opens the system chooser directly on VideoWallpaperService. It is skipped when detached, and
    // shows a toast if no chooser activity exists on the device.
    private fun setVideoWallpaper()
    {
        try
        {
            val activity = activity

            if (activity != null)
            {
                val intent = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(activity, VideoWallpaperService::class.java))
                activity.startActivity(intent)
            }
        }
        catch (e: ActivityNotFoundException)
        {
            Toast.makeText(context, "Unable to launch wallpaper chooser",
                Toast.LENGTH_LONG).show()
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long)
    {
        // Rows with an empty or no url do nothing when tapped.
        if (rowItems?.get(position)?.url?.isNotEmpty() == true)
        {
            // The index is safe to reuse because the adapter was built from this same rowItems
            // list.
            val uri = Uri.parse(rowItems?.get(position)?.url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    // Called by CrossPromoLogic after new data arrives. It builds a fresh adapter from the
    // launcher entries, and leaves the list untouched if the fragment has no context.
    override fun onCrossPromoRefreshed()
    {
        rowItems = crossPromoLogic?.crossPromoSet?.launcher
        val adapter = context?.let {
            CrossPromoListViewAdapter(
                it,
                R.layout.cross_promo_custom_list_item,
                rowItems
            )
        } ?: return
        crossPromoListView?.adapter = adapter
    }
}

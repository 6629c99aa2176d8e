/*
 * Builds the settings screen from XML and appends cross-promotion entries to it. Two icon
 * preferences from the XML receive their icons, and one of them opens a store page in an external
 * viewer when clicked. The CrossPromoLogic singleton is initialized with this fragment as refresh
 * listener, seeded with an initial set when none is stored and told to download when it reports
 * new data is due; each item of the set's settings list then becomes a LinkPreference, and a
 * trademark category closes the screen.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoConsts
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoLogic
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoSet

class VideoWallpaperSettingsFragment : PreferenceFragmentCompat(), CrossPromoLogic.OnCrossPromoRefreshedListener {
  private val DIALOG_FRAGMENT_TAG = "ListPreferenceDialogFragmentCompat"
  private lateinit var moreFreeScreen: IconPreference
  private lateinit var otherFunnyScreen: IconPreference

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.video_wallpaper_settings, rootKey)
    // The cast throws if the XML has no preference with this key or declares it with another type.
    otherFunnyScreen = preferenceScreen.findPreference("icon_preference_other_funny_apps") as IconPreference
    otherFunnyScreen.setIcons(ContextCompat.getDrawable(requireContext(),R.drawable.btn_get_it_on_google_play),
      ContextCompat.getDrawable(requireContext(), R.drawable.btn_marker_ad))
    otherFunnyScreen.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
      var myNDevAppUrl = "https://play.google.com/store/apps/developer?id=Example+Developer"
      val myNDevAppIntent = Intent(Intent.ACTION_VIEW, Uri.parse(myNDevAppUrl))
      startActivity(myNDevAppIntent)
      true
    }

    moreFreeScreen = preferenceScreen.findPreference("icon_preference_recommended_apps") as IconPreference
    moreFreeScreen.setIcons(ContextCompat.getDrawable(requireContext(),R.drawable.btn_get_it_on_google_play),
      ContextCompat.getDrawable(requireContext(), R.drawable.btn_marker_ad))

    CrossPromoLogic.getInstance()!!.let { logic ->
      logic.initialize(CrossPromoConsts.appId, context, this)
      when (logic.crossPromoSet) {
        // Seeded here because the loop below dereferences crossPromoSet with !!.
        null -> logic.saveCrossPromoSet(CrossPromoSet.initial(CrossPromoConsts.appId))
      }

      when (logic.ifDownloadNewData()) {
        true -> logic.downloadData()
      }


      // Entries come from the set held right now; onCrossPromoRefreshed only logs, so data from a
      // later download shows up only when the screen is built again.
      logic.crossPromoSet!!.settings.forEach {
        val (icoUrl, icoLocal, title, url) = it
        // Null when the fragment has no context, in which case every setter below is skipped.
        var linkPreference: LinkPreference? = context?.let { LinkPreference(it) }
        linkPreference?.setIconId(icoLocal)
        if (icoUrl != null) {
          if(linkPreference != null)
            linkPreference.setIconUrl(icoUrl)
        }
        if(title != null)
          if(linkPreference != null)
            linkPreference.setLabel(title)
        if(url != null)
          if(linkPreference != null)
            linkPreference.setUrl(url)
        preferenceScreen.addPreference(linkPreference)
      }

      val category = PreferenceCategory(context)
      category.key = "preference_trademark"
      category.layoutResource = R.layout.preference_trademark
      category.setTitle(R.string.label_text_view_trademark)
      preferenceScreen.addPreference(category)
    }
  }

  override fun onCrossPromoRefreshed() {
    Log.d("Wallpaper", "No need to refresh!")
  }

  override fun onDisplayPreferenceDialog(preference: Preference) {
    // Only ListPreference gets the compat dialog, targeted at this fragment by key; other dialog
    // preferences fall back to the default handling.
    if (preference is ListPreference) {
      val dialogFragment = ListPreferenceDialogFragmentCompat.newInstance(preference.getKey())
      dialogFragment.setTargetFragment(this, 0)
      fragmentManager?.let { dialogFragment.show(it, DIALOG_FRAGMENT_TAG) }
    } else {
      super.onDisplayPreferenceDialog(preference)
    }
  }
}

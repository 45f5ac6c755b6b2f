/*
 * Builds the settings screen from the preferences XML and wires three entries. Choosing a language
 * stores it and recreates the activity. Share sends the app link. The web entry opens
 * WebViewFragment and is hidden when the configured URL is empty. After that, a native ad is
 * loaded and appended as an AdPreference, with both ad subscriptions passed to ownRx.
 */
package com.android.apps.views.fragments.main

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.android.apps.R
import com.android.apps.components.lifecycle.ownRx
import com.android.apps.components.settings.AdPreference
import com.android.apps.extensions.shareAppLink
import com.android.apps.repository.fb.FBAdRepository
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.utils.admob.AdmobUtils
import com.android.apps.utils.fragment.push
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.put
import io.reactivex.android.schedulers.AndroidSchedulers

class SettingFragment : PreferenceFragmentCompat() {

    companion object {
        private const val PREFIX = "com.android.apps.views.fragments.main.setting"
        const val KEY_LANGUAGE = "$PREFIX.KEY_LANGUAGE"
        const val KEY_SHARE = "$PREFIX.KEY_SHARE"
        const val KEY_WEB = "$PREFIX.KEY_WEB"
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_setting, rootKey)

        // Stored at once (before the activity is recreated) where MainApplication and BaseActivity
        // read it.
        findPreference<ListPreference>(KEY_LANGUAGE)?.setOnPreferenceChangeListener { _, newValue ->
            Preferences.default.put(KEY_LANGUAGE, newValue as String)
            activity?.recreate()
            // Returning true lets the ListPreference accept the new value and update the entry it
            // shows.
            true
        }

        findPreference<Preference>(KEY_SHARE)?.setOnPreferenceClickListener {
            requireActivity().shareAppLink()
            true
        }

        findPreference<Preference>(KEY_WEB)?.apply {
            // The URL is checked once, when the screen is built, so a later config change neither
            // shows nor hides the entry.
            isVisible = UIConfigRepository.getInstance().getWebViewURL().isNotEmpty()
            setOnPreferenceClickListener {
                parentFragmentManager.push(WebViewFragment(), addToBackStack = true)
                true
            }
        }

        loadAd()
    }

    // A Facebook native ad first, an AdMob one when it does not fill; nothing when neither fills.
    private fun loadAd() {
        // The ad preference is added only after a load succeeds, so it goes after the entries from
        // the XML.
        ownRx(FBAdRepository.getInstance().loadNativeAdvancedAd(requireContext(), getString(R.string.fb_native_placement_id))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ preferenceScreen.addPreference(AdPreference(requireContext(), null, it)) }, { e ->
                e.printStackTrace()
                // The AdMob request starts inside the Facebook error callback, so it is made only
                // after the first request has failed.
                ownRx(AdmobUtils.rxLoadNativeAdvance(requireContext(), getString(R.string.admob_native_advanced))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ preferenceScreen.addPreference(AdPreference(requireContext(), it, null)) }, { it.printStackTrace() }))
            }))
    }
}

/*
 * Tests the settings tab: changing the language, a native ad row, sharing, and the web page screen
 * with its intent URL fallback and back handling. One activity is launched lazily per test.
 * settings() selects tab 2 and returns the preference list, and click(key) finds the row for a
 * preference key and clicks it.
 */
package com.android.apps.main

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroup.PreferencePositionCallback
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.views.fragments.main.SettingFragment
import com.android.apps.views.fragments.main.SettingFragment.Companion.KEY_LANGUAGE
import com.android.apps.views.fragments.main.SettingFragment.Companion.KEY_SHARE
import com.android.apps.views.fragments.main.SettingFragment.Companion.KEY_WEB
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingWebTest : MainTestBase() {
    /**
     * lazy delays the launch until first use, after any setup the test does first, such as setting
     * AdLoader.testAd.
     */
    private val c by lazy { launch() }

    private fun settings(): RecyclerView {
        c.get().findViewById<TabLayout>(R.id.tab_layout_main_activity).getTabAt(2)!!.select(); idle()
        return c.get().supportFragmentManager.fragments.filterIsInstance<SettingFragment>()[0].listView
    }

    private fun click(key: String) {
        val list = settings()
        // The preference adapter maps a key to its row position; the !! fails if that row is not
        // laid out.
        list.findViewHolderForAdapterPosition((list.adapter as PreferencePositionCallback).getPreferenceAdapterPosition(key))!!.itemView.performClick(); idle()
    }

    @Test fun languageInForceAfterRecreate() {
        click(KEY_LANGUAGE)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1); idle()
        // Item 1 of the language list must set the locale to vi.
        assertEquals("vi", c.get().resources.configuration.locales[0].language)
    }

    @Test fun nativeAdShownOnceWhenBoundAgain() {
        // testAd is a static hook, so finally clears it to keep the ad out of other tests.
        AdLoader.testAd = UnifiedNativeAd("Headline", "Body", "Install")
        try {
            val list = settings()
            // The ad is the last row of the list.
            val last = list.adapter!!.itemCount - 1
            val holder = list.findViewHolderForAdapterPosition(last)!!
            // Binding the same holder again must not add a second ad view: there is still one
            // child, showing the headline.
            list.adapter!!.bindViewHolder(holder, last)
            assertEquals(listOf(1, "Headline"), listOf((holder.itemView as ViewGroup).childCount,
                holder.itemView.findViewById<TextView>(R.id.text_headline).text.toString()))
        } finally { AdLoader.testAd = null }
    }

    @Test fun shareSendsStoreLink() {
        click(KEY_SHARE)
        val chooser = shadowOf(c.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is the store page for this app's package.
        assertEquals("https://play.google.com/store/apps/details?id=download.music.free.mp3.downloader",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun webViewLoadsConfigUrlFallsBackAndGoesBack() {
        click(KEY_WEB)
        val web = c.get().findViewById<WebView>(R.id.webview)
        // The page loads the URL from the UI config.
        assertEquals(UIConfigRepository.getInstance().getWebViewURL(), shadowOf(web).lastLoadedUrl)
        // Pages loaded from file URLs must not be allowed to reach other files or origins.
        assertFalse(web.settings.allowFileAccessFromFileURLs || web.settings.allowUniversalAccessFromFileURLs)
        // The app takes over intent: URLs and opens their percent-encoded browser_fallback_url
        // instead.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "intent://scan/#Intent;scheme=zxing;package=com.no.app;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Ffb;end"))
        shadowOf(c.get()).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // The fallback is decoded before it is opened.
            assertEquals("https://example.com/fb", it.dataString)
            assertTrue(it.hasCategory(Intent.CATEGORY_BROWSABLE))
        }
        // only a web page is opened as the fallback
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "intent://scan/#Intent;scheme=zxing;package=com.no.app;S.browser_fallback_url=mailto%3Aa%40example.com;end"))
        // A mailto fallback is dropped and nothing is started.
        assertNull(shadowOf(c.get()).nextStartedActivity)
        // Two history entries give the WebView a page to go back to.
        listOf("1", "2").forEach { shadowOf(web).pushEntryToHistory("https://example.com/$it") }
        c.get().onBackPressed(); idle()
        // The first back press goes back in the page history.
        assertEquals(1, shadowOf(web).goBackInvocations)
        c.get().onBackPressed(); idle()
        // With no page left to go back to, back removes the web screen.
        assertNull(c.get().findViewById(R.id.webview))
    }
}

package com.android.apps.main

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroup.PreferencePositionCallback
import com.android.apps.R
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.views.fragments.main.SettingFragment
import com.android.apps.views.fragments.main.SettingFragment.Companion.KEY_LANGUAGE
import com.android.apps.views.fragments.main.SettingFragment.Companion.KEY_SHARE
import com.android.apps.views.fragments.main.SettingFragment.Companion.KEY_WEB
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingWebTest : MainTestBase() {
    private val c by lazy { launch() }

    private fun click(key: String) {
        c.get().findViewById<TabLayout>(R.id.tab_layout_main_activity).getTabAt(2)!!.select(); idle()
        val list = c.get().supportFragmentManager.fragments.filterIsInstance<SettingFragment>()[0].listView
        list.findViewHolderForAdapterPosition((list.adapter as PreferencePositionCallback).getPreferenceAdapterPosition(key))!!.itemView.performClick(); idle()
    }

    @Test fun languageInForceAfterRecreate() {
        click(KEY_LANGUAGE)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1); idle()
        assertEquals("vi", c.get().resources.configuration.locales[0].language)
    }

    @Test fun shareSendsStoreLink() {
        click(KEY_SHARE)
        val chooser = shadowOf(c.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://play.google.com/store/apps/details?id=download.music.free.mp3.downloader",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun webViewLoadsConfigUrlFallsBackAndGoesBack() {
        click(KEY_WEB)
        val web = c.get().findViewById<WebView>(R.id.webview)
        assertEquals(UIConfigRepository.getInstance().getWebViewURL(), shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "intent://scan/#Intent;scheme=zxing;package=com.no.app;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Ffb;end"))
        shadowOf(c.get()).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.com/fb", it.dataString)
        }
        listOf("1", "2").forEach { shadowOf(web).pushEntryToHistory("https://example.com/$it") }
        c.get().onBackPressed(); idle()
        assertEquals(1, shadowOf(web).goBackInvocations)
        c.get().onBackPressed(); idle()
        assertNull(c.get().findViewById(R.id.webview))
    }
}

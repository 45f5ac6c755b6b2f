/*
 * Tests MainActivity: the bottom player bar inset, tabs and pager kept in step, like and rate
 * dialogs that lead to the store, exit on a second back press, songs opened from notifications and
 * played on resume, broadcast receivers, the overlay permission prompt, and the in-app purchase
 * banner. MainTestBase gives each test a set-up activity, a way to press a button on the newest
 * AlertDialog, and the next activity the app started.
 */
package com.android.apps.main

import android.content.DialogInterface.BUTTON_NEGATIVE as NO
import android.content.DialogInterface.BUTTON_POSITIVE as YES
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE as LAND
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.android.apps.AppTestBase
import com.android.apps.R
import com.android.apps.realm.getPlayQueue
import com.android.apps.realm.model.RealmSong
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_PLAY
import com.android.apps.services.music.MusicStreamingServices.Companion.KEY_INDEX
import com.android.apps.utils.prefs.Preferences
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.activities.main.MainActivity.Companion.KEY_IS_PRESS_OK_ON_RATE_DIALOG
import com.android.apps.views.activities.main.MainActivity.Companion.KEY_IS_PRESS_RATING
import com.android.apps.views.fragments.child.nowplaying.NowPlayingFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal
import io.realm.Realm
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

abstract class MainTestBase : AppTestBase() {
    /**
     * Read on each access, so a cleared prefs file is seen.
     */
    val prefs get() = Preferences.default
    /**
     * setup runs the activity up to resumed, and idle lets posted work finish.
     */
    fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    /**
     * Presses the given button on the newest dialog; the cast fails if that dialog is not an
     * AlertDialog.
     */
    fun answer(which: Int) { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick(); idle() }
    /**
     * Each call takes the next started activity off the queue, so each activity is returned only
     * once.
     */
    fun MainActivity.started(): Intent? = shadowOf(this).nextStartedActivity
    /**
     * The data Uri of the next started activity, as text.
     */
    fun MainActivity.store() = started()!!.data.toString()
}

class MainActivityTest : MainTestBase() {
    /**
     * The store link that the like and rate flows open.
     */
    private val market = "market://details?id=download.music.free.mp3.downloader"

    /**
     * Clears the last launched sku so it does not carry into the next test.
     */
    @After fun reset() { BillingClient.lastLaunchedSku = null }

    @Test fun startScreenTabsPagesAndBarInset() {
        val a = launch().get()
        val bar = a.findViewById<View>(R.id.bottom_player_bar).height
        // The main content is padded by the player bar's height so the bar doesn't cover it.
        assertEquals(bar, a.findViewById<View>(R.id.layout_main_wrapper).paddingBottom)
        // For example, at density 2 with a 112 px bar, the like button sits 32 + 112 = 144 px up.
        assertEquals((16 * a.resources.displayMetrics.density).toInt() + bar,
            (a.findViewById<View>(R.id.fab_like_it).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        val tabs = a.findViewById<TabLayout>(R.id.tab_layout_main_activity)
        val pager = a.findViewById<ViewPager2>(R.id.viewpager_main_activity)
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(2)!!.select(); idle()
        assertEquals(2, pager.currentItem)
        // Dragging right by 60% of the width moves back one page, from 2 to 1; idle(30) lets the
        // drag settle.
        pager.beginFakeDrag(); pager.fakeDragBy(pager.width * .6f); pager.endFakeDrag(); idle(30)
        // The selected tab follows the pager.
        assertEquals(1, tabs.selectedTabPosition)
    }

    @Test fun likeFlows() {
        // Either answer to the like question leads to the rate prompt, and YES on that prompt
        // opens the store.
        for (like in listOf(YES, NO)) {
            // Prefs are cleared so the like button shows again in each round.
            prefs.edit().clear().commit()
            val a = launch().get()
            a.findViewById<View>(R.id.fab_like_it).performClick(); idle()
            answer(like); answer(YES)
            assertTrue(prefs.getBoolean(KEY_IS_PRESS_RATING, false))
            assertEquals(market, a.store())
        }
        // Once rated, the like button is hidden on the next launch.
        assertEquals(View.GONE, launch().get().findViewById<View>(R.id.fab_like_it).visibility)
    }

    @Test fun rateOnBackThenPressAgainToExit() {
        var a = launch().get()
        // The first back press shows the rate prompt, and NO finishes the activity.
        a.onBackPressed(); idle(); answer(NO)
        assertTrue(a.isFinishing)
        a = launch().get()
        a.onBackPressed(); idle(); answer(YES)
        assertTrue(prefs.getBoolean(KEY_IS_PRESS_OK_ON_RATE_DIALOG, false))
        assertEquals(market, a.store())
        assertFalse(a.isFinishing)
        // With rating done, back first only shows a toast.
        a.onBackPressed()
        assertEquals(a.getString(R.string.text_press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // A second back press then finishes.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun notificationVideoPlayedOnResume() {
        // One song is stored in Realm beforehand; song05 is not.
        Realm.getDefaultInstance().use { r -> r.executeTransaction { it.copyToRealm(RealmSong().apply { id = "local1"; title = "Local" }) } }
        val c = launch()
        for (id in listOf("local1", "song05")) {
            // Each notification carries a video_id, and the song is played when the activity
            // resumes.
            OneSignal.openNotificationForTest(JSONObject().put("video_id", id))
            c.pause().resume(); idle()
            // The opened song is put at the front of the queue.
            assertEquals(id, Realm.getDefaultInstance().use { it.getPlayQueue().items[0]!!.id })
            val app = shadowOf(c.get().application)
            // Takes the last play command among all started services.
            val play = generateSequence { app.nextStartedService }.last { it.action == ACTION_PLAY }
            assertEquals(0, play.getIntExtra(KEY_INDEX, -1))
        }
    }

    @Test fun receiversAndPermissionDialog() {
        val a = launch().get()
        // The orientation extra key is given as a literal string.
        a.sendBroadcast(Intent(MainActivity.ACTION_CHANGE_ORIENTATION).putExtra("com.android.apps.views.activities.main.KEY_ORIENTATION", LAND)); idle()
        assertEquals(LAND, a.requestedOrientation)
        // Landscape also turns on the fullscreen flag.
        assertNotEquals(0, a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        // Two clicks on the bar must open the player only once.
        repeat(2) { a.findViewById<View>(R.id.bottom_player_bar).performClick(); idle() }
        assertEquals(1, a.supportFragmentManager.fragments.count { it is NowPlayingFragment })
        a.sendBroadcast(Intent(MainActivity.ACTION_CLOSE_PLAYER)); idle()
        assertNull(a.supportFragmentManager.findFragmentByTag(NowPlayingFragment::class.java.name))
        // YES opens the overlay settings for this package; NO shows a toast.
        for (yes in listOf(true, false)) {
            a.sendBroadcast(Intent(MainActivity.ACTION_REQUEST_PERMISSION)); idle()
            answer(if (yes) YES else NO)
            if (yes) a.started()!!.let {
                assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, it.action)
                assertEquals("package:${a.packageName}", it.dataString)
            } else assertEquals(a.getString(R.string.s4), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test fun iapBannerAndFailure() {
        val a = launch().get()
        val banner = a.findViewById<TextView>(R.id.text_iab)
        assertEquals(View.VISIBLE, banner.visibility)
        banner.performClick(); idle()
        // Clicking the banner launches the purchase of the sku from the UI config.
        assertEquals(UIConfigRepository.getInstance().iap!!.sku, BillingClient.lastLaunchedSku)
        // An ERROR result with no purchases shows a failure toast and writes the same text on the
        // banner.
        BillingClient.simulatePurchaseUpdate(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null); idle()
        val fail = a.getString(R.string.text_download_unsuccessfully)
        assertEquals(fail, ShadowToast.getTextOfLatestToast())
        assertEquals(fail, banner.text.toString())
    }
}

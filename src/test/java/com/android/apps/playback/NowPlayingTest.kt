/*
 * Robolectric tests that drive the now-playing screen inside a set-up MainActivity and check what
 * reaches the music and download services, the Realm records and the floating player window. Each
 * test works through the shared playback state, queue, realm and helpers of PlayerTestBase. A
 * view's command is read back from the intents the app starts, one per
 * shadowOf(app).nextStartedService call. Actions are followed by idle() or run() before their
 * effect is asserted.
 */
package com.android.apps.playback

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.content.song.Song
import com.android.apps.databinding.FragmentNowPlayingBinding
import com.android.apps.realm.getDownloadPlaylist
import com.android.apps.realm.getDownloadedItemBySongId
import com.android.apps.realm.model.PlaybackState
import com.android.apps.realm.model.RealmDownloadItem.DownloadState
import com.android.apps.realm.model.RepeatMode
import com.android.apps.services.download.DownloadSongServices
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_NEXT
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_PAUSE
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_PLAY
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_PREVIOUS
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_REPEAT
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_SEEK
import com.android.apps.services.music.MusicStreamingServices.Companion.KEY_INDEX
import com.android.apps.services.music.MusicStreamingServices.Companion.KEY_SEEK_TIMING
import com.android.apps.services.music.floating.view.ViewVideoStreaming
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.fragments.child.nowplaying.NowPlayingFragment
import com.android.apps.views.fragments.dialog.ActionMenuBottomSheetDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

class NowPlayingTest : PlayerTestBase() {

    /**
     * The activity is built and set up only on first use. Any services started during start-up are
     * then drained from the shadow's queue, so later nextStartedService reads return only intents
     * caused by the test's own clicks.
     */
    val activity by lazy {
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { while (shadowOf(app).nextStartedService != null) Unit }
    }
    /**
     * The getter reads the activity's fragment manager on each access, which also forces the lazy
     * activity to be created.
     */
    val fm get() = activity.supportFragmentManager

    /**
     * The show transaction must be executed by idle() before the lookup by class-name tag can find
     * the fragment. A missing fragment gives null, which fails the cast.
     */
    fun nowPlaying(): NowPlayingFragment {
        NowPlayingFragment.show(fm)
        idle()
        return fm.findFragmentByTag(NowPlayingFragment::class.java.name) as NowPlayingFragment
    }

    /**
     * This gives the resource id the view's current drawable was created from, so icon checks
     * compare R.drawable ids instead of Drawable objects.
     */
    fun res(v: ImageView) = shadowOf(v.drawable).createdFromResId

    @Test
    fun controlsSendCommandsAndShowState() {
        val b = DataBindingUtil.getBinding<FragmentNowPlayingBinding>(nowPlaying().requireView())!!
        // Each call consumes one started intent. It returns null when the click started no
        // service, which would fail the list comparison.
        fun click(v: View): String? {
            v.performClick()
            return shadowOf(app).nextStartedService?.action
        }
        // The buttons are clicked in list order, and each must start exactly one service. The
        // playback button asks to play here because the state is not yet PLAYING.
        assertEquals(listOf(ACTION_PREVIOUS, ACTION_PLAY, ACTION_NEXT, ACTION_REPEAT),
            listOf(b.imageButtonPrev, b.imageButtonPlayback, b.imageButtonNext, b.imageButtonRepeat).map(::click))
        state.update { id = "song02"; title = "Title 2"; duration = 200; timing = 65; playbackStateValue = PlaybackState.PLAYING; repeatModeValue = RepeatMode.ALL }
        idle(20) // the failed ad load's answer comes late
        // the new track's artwork takes the ad slot alone
        assertEquals(1, b.root.findViewById<ViewGroup>(R.id.frame_wrapper).childCount)
        // With timing 65, the start label reads 1:05 (1 min 5 s). The seek bar takes max 200 from
        // duration and progress 65 from timing. The pause icon appears for PLAYING and the
        // repeat-all icon for RepeatMode.ALL.
        assertEquals(listOf("Title 2", "1:05", 200, 65, R.drawable.ic_pause_svg, R.drawable.ic_repeat_all_svg), listOf(b.textTitle.text.toString(),
            b.textTimingStart.text.toString(), b.seekbarProgress.max, b.seekbarProgress.progress, res(b.imageButtonPlayback), res(b.imageButtonRepeat)))
        // With the state now PLAYING, the same button sends pause instead of play.
        assertEquals(ACTION_PAUSE, click(b.imageButtonPlayback))
        // a user's step on the seek bar (200 / 20 = 10 s) seeks
        b.seekbarProgress.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val seek = shadowOf(app).nextStartedService
        // From 65 s, one step of 10 s gives 75 s. That value is sent as KEY_SEEK_TIMING, and the
        // label shows 1:15.
        assertEquals(listOf(ACTION_SEEK, 75, "1:15"), listOf(seek.action, seek.getIntExtra(KEY_SEEK_TIMING, 0), b.textTimingStart.text.toString()))
    }

    @Test @Config(qualifiers = "vi-rVN") // downloads are offered there
    fun downloadFinishedShownThenDeleted() {
        state.update { id = "song01" }
        val f = nowPlaying()
        val b = DataBindingUtil.getBinding<FragmentNowPlayingBinding>(f.requireView())!!
        assertEquals(listOf(R.drawable.ic_download_svg, View.VISIBLE), listOf(res(b.textButtonDownload), b.textButtonDownload.visibility))
        // The service is built directly rather than started by the system. download() hands it the
        // last intent the app started and then idles, so each enqueue or click must start exactly
        // one service first.
        val dl = Robolectric.buildService(DownloadSongServices::class.java).create().get()
        fun download() = dl.onStartCommand(shadowOf(app).nextStartedService, 0, 0).also { idle() }
        // This queues a song at position 3 whose download is expected to fail, so a FAILED record
        // must exist in realm before the real download runs.
        queue.add(Song("song99", "No stream", "", ""), 3)
        DownloadSongServices.enqueue("song99", app)
        download()
        assertEquals(DownloadState.FAILED, realm.getDownloadedItemBySongId("song99")!!.state)
        // Clicking the download button for the shown song01 starts the download service, and the
        // next download() runs that download.
        b.textButtonDownload.performClick()
        download()
        val item = realm.getDownloadedItemBySongId("song01")!!
        val file = File(item.filePath)
        // The finished item must be DOWNLOADED and its file must have a fixed byte length. The
        // download playlist must hold only song01, so the failed song99 is not in it.
        assertEquals(listOf(DownloadState.DOWNLOADED, 16044L, listOf("song01")),
            listOf(item.state, file.length(), realm.getDownloadPlaylist().items.map { it.id }))
        assertEquals(listOf(R.drawable.ic_checkmark_blue_svg, true), listOf(res(b.textButtonDownload), f.nowPlayingViewModel.isDownloaded.value))
        // On a downloaded song the button opens a confirm dialog. Its positive button removes the
        // record, deletes the file, empties the download playlist and restores the download icon.
        b.textButtonDownload.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(null, false, 0), listOf(realm.getDownloadedItemBySongId("song01"), file.exists(), realm.getDownloadPlaylist().items.size))
        assertEquals(R.drawable.ic_download_svg, res(b.textButtonDownload))
    }

    @Test
    fun playAndPlayNextFromActionMenu() {
        // The helper opens the action sheet for a song and clicks the row whose title matches the
        // given string resource. It idles after opening and after clicking.
        fun menu(id: String, entry: Int) {
            ActionMenuBottomSheetDialog.show(Song(id, "Title", "Artist", ""), fragmentManager = fm)
            idle()
            // This assumes the sheet just shown is the last fragment in the manager.
            val list = fm.fragments.last().requireView().findViewById<RecyclerView>(R.id.list_actions)
            list.children.first { it.findViewById<TextView>(R.id.text_title).text == activity.getString(entry) }.performClick()
            idle()
        }
        menu("song03", R.string.text_play_next)
        menu("song05", R.string.text_play_next)
        menu("song01", R.string.text_play_next)
        // The later pick song05 comes before song03, and song01 appears only once. So each
        // play-next goes ahead of the earlier ones, and a song already queued is not listed twice.
        assertEquals(listOf("song01", "song05", "song03", "song02"), queue.items.map { it.id })
        menu("song06", R.string.text_play)
        // Play puts song06 first and starts a service with KEY_INDEX 0. peekNextStartedService
        // leaves that intent queued for run() to handle.
        assertEquals(listOf(0, "song06"), listOf(shadowOf(app).peekNextStartedService().getIntExtra(KEY_INDEX, -1), queue.items[0].id))
        run()
        assertEquals(listOf(0, "song06"), listOf(queue.index, state.id))
        // With song06 first, song02 sits at index 4 of song06, song01, song05, song03, song02.
        // Play therefore jumps to that existing entry, as the next assert expects.
        menu("song02", R.string.text_play)
        run()
        assertEquals(listOf(4, "song02"), listOf(queue.index, state.id))
        // Every action sheet opened above must have been dismissed after its action ran.
        assertEquals(0, fm.fragments.count { it is ActionMenuBottomSheetDialog })
    }

    @Test
    fun floatingPlayerCloseAndFullscreenReachMainActivity() {
        nowPlaying()
        // Without the overlay permission, the first play only shows an AlertDialog, which must
        // still be showing.
        cmd(ACTION_PLAY, KEY_INDEX to 0)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        ShadowSettings.setCanDrawOverlays(true)
        cmd(ACTION_PLAY, KEY_INDEX to 0)
        // The shadow window manager lists the views added to the service's window. single() fails
        // unless exactly one floating video view was added.
        val wm = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE))
        val floating = wm.views.filterIsInstance<ViewVideoStreaming>().single()
        // The fullscreen button must reach MainActivity and switch it to landscape.
        floating.findViewById<View>(R.id.image_button_fullscreen).performClick()
        idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // Closing the floating view must remove it, close the now-playing fragment and leave
        // playback PAUSED.
        floating.findViewById<View>(R.id.image_button_close).performClick()
        idle()
        assertEquals(listOf(null, 0, PlaybackState.PAUSED), listOf(fm.findFragmentByTag(NowPlayingFragment::class.java.name),
            wm.views.count { it is ViewVideoStreaming }, state.playbackStateValue))
    }
}

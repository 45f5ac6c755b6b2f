/*
 * Drives MusicStreamingServices directly. PlayerTestBase seeds a three-song queue in Realm and
 * registers fake media for each stream. cmd sends a command the way the app does and feeds the
 * started intent to a service built once per test, and the tests read the queue index and playback
 * state back from Realm. Covered are play, pause, seek, a song with no stream, next and previous
 * at both ends of the queue in each repeat mode, and what follows when the last track ends.
 */
package com.android.apps.playback

import android.app.Application
import androidx.core.os.bundleOf
import com.android.apps.AppTestBase
import com.android.apps.content.song.Song
import com.android.apps.realm.getPlayQueue
import com.android.apps.realm.getPlaybackState
import com.android.apps.realm.model.PlaybackState.*
import com.android.apps.realm.model.RepeatMode
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_NEXT
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_PAUSE
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_PLAY
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_PREVIOUS
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_REPEAT
import com.android.apps.services.music.MusicStreamingServices.Companion.ACTION_SEEK
import com.android.apps.services.music.MusicStreamingServices.Companion.KEY_INDEX
import com.android.apps.services.music.MusicStreamingServices.Companion.KEY_SEEK_TIMING
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Base for tests driving the music service: a queue of song01..03 whose streams play 100 s (song03: [lastMs]). */
abstract class PlayerTestBase : AppTestBase() {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * One Realm instance per test. queue and state are read through it on each access, so they
     * reflect the latest write.
     */
    val realm: Realm = Realm.getDefaultInstance()
    val queue get() = realm.getPlayQueue()
    val state get() = realm.getPlaybackState()
    /**
     * Built on the first command, after queueSongs has filled the queue.
     */
    val service by lazy { Robolectric.buildService(MusicStreamingServices::class.java).create().get() }
    /**
     * open so a subclass can shorten the last song.
     */
    open val lastMs = 100_000

    @Before
    fun queueSongs() {
        (1..3).forEach {
            // ShadowMediaPlayer plays only sources registered here, each with a duration in ms and
            // no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:$port/audio/song0$it.wav"),
                ShadowMediaPlayer.MediaInfo(if (it == 3) lastMs else 100_000, 0))
        }
        queue.addAll((1..3).map { Song("song0$it", "Title $it", "Artist", "") })
    }

    /** Sends a command the app's way and hands the started intent to the service. */
    fun cmd(action: String, vararg extras: Pair<String, Any?>) {
        // bundleOf turns the pairs into the command's extras.
        MusicStreamingServices.sendCommand(app, action, bundleOf(*extras))
        run()
    }

    fun run() {
        // Started services are not run on their own here, so the intent is taken from the shadow
        // and passed to onStartCommand by hand.
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 0)
        idle()
    }
}

class MusicServiceTest : PlayerTestBase() {

    @Test
    fun playPauseResumeSeek() {
        // KEY_INDEX picks the queue position; index 1 is song02.
        cmd(ACTION_PLAY, KEY_INDEX to 1)
        assertEquals(1, queue.index)
        // Duration shows in seconds, so 100_000 ms becomes 100.
        assertEquals(listOf("song02", "Title 2", PLAYING, 100), with(state) { listOf(id, title, playbackStateValue, duration) })
        cmd(ACTION_PAUSE)
        assertEquals(PAUSED, state.playbackStateValue)
        cmd(ACTION_PLAY)
        assertEquals(PLAYING, state.playbackStateValue)
        // song99 has no registered stream, so playing it leaves the state PAUSED, though the index
        // and id move to it.
        queue.add(Song("song99", "No stream", "", ""), 3)
        cmd(ACTION_PLAY, KEY_INDEX to 3)
        assertEquals(listOf(3, "song99", PAUSED), listOf(queue.index, state.id, state.playbackStateValue))
        cmd(ACTION_PLAY, KEY_INDEX to 1)
        // Seek timing is given in seconds.
        cmd(ACTION_SEEK, KEY_SEEK_TIMING to 42)
        assertEquals(42, state.timing)
        // After idle(30), timing has moved on to 43..45 and the song is unchanged.
        idle(30)
        assertEquals(1, queue.index)
        assertTrue(state.timing in 43..45)
    }

    @Test
    fun nextAndPreviousAtBothEndsInEachRepeatMode() {
        // [mode, previous at 0 -> index, next at 2 -> index]
        for ((mode, first, last) in listOf(Triple(RepeatMode.NONE, 0, 2), Triple(RepeatMode.ALL, 2, 0), Triple(RepeatMode.ONE, 0, 2))) {
            assertEquals(mode, state.repeatModeValue)
            cmd(ACTION_PLAY, KEY_INDEX to 0)
            cmd(ACTION_PREVIOUS)
            // Only ALL wraps previous from 0 around to 2.
            assertEquals(mode.name, first, queue.index)
            cmd(ACTION_PLAY, KEY_INDEX to 1)
            cmd(ACTION_NEXT)
            // Two next commands from 1 reach 2 and then hit the end: ALL wraps to 0, while the
            // other modes stay at 2.
            cmd(ACTION_NEXT)
            assertEquals(mode.name, last, queue.index)
            // The playing song matches the index.
            assertEquals(mode.name, "song0${last + 1}", state.id)
            assertEquals(PLAYING, state.playbackStateValue)
            cmd(ACTION_REPEAT)
        }
        assertEquals(RepeatMode.NONE, state.repeatModeValue)
    }
}

/** The last song ends after 0.2 s: what follows depends on the repeat mode. */
class TrackEndTest : PlayerTestBase() {
    /**
     * 200 ms, so the last song ends during the test.
     */
    override val lastMs = 200

    @Test
    fun trackEndFollowsRepeatMode() {
        cmd(ACTION_PLAY, KEY_INDEX to 2)
        // In NONE, the last song ends and playback stops at index 2 with timing reset to 0.
        assertEquals(listOf(2, PAUSED, 0), listOf(queue.index, state.playbackStateValue, state.timing))
        cmd(ACTION_REPEAT)
        cmd(ACTION_PLAY, KEY_INDEX to 2)
        // In ALL, the queue wraps to the first song and keeps playing.
        assertEquals(listOf(0, PLAYING), listOf(queue.index, state.playbackStateValue))
        cmd(ACTION_REPEAT)
        cmd(ACTION_PLAY, KEY_INDEX to 2)
        // In ONE, the last song starts again.
        assertEquals(listOf(2, "song03"), listOf(queue.index, state.id))
    }
}

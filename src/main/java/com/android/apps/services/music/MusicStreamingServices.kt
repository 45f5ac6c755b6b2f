/*
 * Each screen action arrives as a startService intent built by sendCommand and is dispatched in
 * onStartCommand on the main thread. play(index) moves the queue, writes the song into the
 * playback state as LOADING, then prepares a MediaPlayer from the downloaded file or from a stream
 * URL fetched from the API. Once prepared, playback starts, the state becomes PLAYING and a
 * one-second ticker writes the position into the state. Track completion goes through skip with
 * the repeat mode. release tears down the ticker, any pending URL lookup and the player, and every
 * new track or failure goes through it first. The floating player is shown when a track starts, if
 * overlay permission is granted.
 */
package com.android.apps.services.music

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.android.apps.realm.getDownloadedItemBySongId
import com.android.apps.realm.getPlayQueue
import com.android.apps.realm.getPlaybackState
import com.android.apps.realm.model.PlaybackState
import com.android.apps.realm.model.RealmDownloadItem
import com.android.apps.realm.model.RepeatMode
import com.android.apps.repository.api.ApiRepository
import com.android.apps.services.music.floating.view.ViewVideoStreaming
import com.android.apps.views.activities.main.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.Realm

/**
 * Plays the Realm play queue with a MediaPlayer; the queue index and RealmPlaybackState are the truth
 * the screens bind to.
 */
class MusicStreamingServices : Service() {

    companion object {
        private const val PREFIX = "com.android.apps.services.music.MusicStreamingServices"
        const val ACTION_INIT = "$PREFIX.ACTION_INIT"
        const val ACTION_PLAY = "$PREFIX.ACTION_PLAY"
        const val ACTION_PAUSE = "$PREFIX.ACTION_PAUSE"
        const val ACTION_NEXT = "$PREFIX.ACTION_NEXT"
        const val ACTION_PREVIOUS = "$PREFIX.ACTION_PREVIOUS"
        const val ACTION_REPEAT = "$PREFIX.ACTION_REPEAT"
        const val ACTION_SEEK = "$PREFIX.ACTION_SEEK"
        const val ACTION_VISIBLE = "$PREFIX.ACTION_VISIBLE"
        const val ACTION_INVISIBLE = "$PREFIX.ACTION_INVISIBLE"
        const val KEY_INDEX = "$PREFIX.KEY_INDEX"
        const val KEY_SEEK_TIMING = "$PREFIX.KEY_SEEK_TIMING"

        /**
         * Extras default to an empty bundle; PLAY with KEY_INDEX starts that track, and SEEK reads
         * KEY_SEEK_TIMING in seconds.
         */
        fun sendCommand(context: Context, action: String, extras: Bundle = Bundle()) {
            context.startService(Intent(context, MusicStreamingServices::class.java).setAction(action).putExtras(extras))
        }
    }

    private lateinit var realm: Realm
    /**
     * Lazy, so the first access must come after onCreate has assigned realm; onStartCommand is the
     * first place either one is read.
     */
    private val queue by lazy { realm.getPlayQueue() }
    private val state by lazy { realm.getPlaybackState() }

    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    /**
     * True only between onPrepared and release; start, pause and seekTo are called on the player
     * only while it is true.
     */
    private var prepared = false
    /**
     * Pending stream URL lookup; resume treats a non-null, undisposed value as a load still under
     * way.
     */
    private var streamRequest: Disposable? = null
    private var floatingView: ViewVideoStreaming? = null

    /**
     * While prepared, writes the position in whole seconds, for example 65432 ms gives 65. It
     * reposts itself every 1000 ms even when unprepared, so only removeCallbacks stops it.
     */
    private val ticker = object : Runnable {
        override fun run() {
            player?.takeIf { prepared }?.let { p -> state.update { timing = p.currentPosition / 1000 } }
            handler.postDelayed(this, 1000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        realm = Realm.getDefaultInstance()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_INIT -> restoreState()
            // With an index the track starts from scratch and the floating player is shown;
            // without one the current track resumes.
            ACTION_PLAY -> if (intent.hasExtra(KEY_INDEX)) {
                play(intent.getIntExtra(KEY_INDEX, 0))
                showFloatingPlayer()
            } else resume()
            ACTION_PAUSE -> pause()
            ACTION_NEXT -> skip(1, true)
            ACTION_PREVIOUS -> skip(-1, true)
            ACTION_REPEAT -> state.update { repeatModeValue = repeatModeValue.next() }
            ACTION_SEEK -> seek(intent.getIntExtra(KEY_SEEK_TIMING, 0))
            // GONE only hides the floating view; it stays attached to the window.
            ACTION_VISIBLE -> floatingView?.visibility = View.VISIBLE
            ACTION_INVISIBLE -> floatingView?.visibility = View.GONE
        }
        return START_NOT_STICKY
    }

    // Nothing plays in a fresh service, so a state left as loading or playing becomes paused.
    private fun restoreState() {
        if (player == null && (state.playbackStateValue == PlaybackState.LOADING || state.isPlaying)) {
            state.update { playbackStateValue = PlaybackState.PAUSED }
        }
    }

    private fun play(index: Int) {
        // An index outside the queue, including any index on an empty queue, leaves both queue and
        // state untouched.
        if (index !in queue.items.indices) return
        // Releasing first cancels the previous URL lookup and player, so a late answer for the old
        // song cannot prepare over the new one.
        release()
        queue.setCurrentIndex(index)
        val song = queue.items[index]
        state.update {
            id = song.id
            title = song.title
            subtitle = song.subtitle
            channelId = song.channelId
            thumbnailUrl = song.thumbnailUrl
            // Duration and position read 0 until onPrepared fills in the real duration.
            duration = 0
            timing = 0
            playbackStateValue = PlaybackState.LOADING
        }
        // The local file is used only for a DOWNLOADED item; DOWNLOADING or FAILED items stream
        // instead.
        val file = realm.getDownloadedItemBySongId(song.id)
            ?.takeIf { it.state == RealmDownloadItem.DownloadState.DOWNLOADED }?.filePath
        if (file != null) {
            prepare(file)
        } else {
            // Kept so release can cancel it; a failed lookup leaves the state PAUSED through
            // onFailed.
            streamRequest = ApiRepository.getInstance().getStreamUrl(song.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ url -> prepare(url) }, { onFailed() })
        }
    }

    private fun prepare(source: String) {
        // The player is stored before setDataSource, so onFailed's release frees it even when
        // setDataSource throws.
        MediaPlayer().also { player = it }.apply {
            setOnPreparedListener {
                prepared = true
                it.start()
                state.update {
                    playbackStateValue = PlaybackState.PLAYING
                    // Milliseconds to seconds, so 215000 becomes 215.
                    duration = it.duration / 1000
                }
                handler.post(ticker)
            }
            // A natural end counts as a non-user skip, so the repeat mode decides what plays next.
            setOnCompletionListener { skip(1, false) }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and skip to the next track.
            setOnErrorListener { _, _, _ ->
                onFailed()
                true
            }
            try {
                setDataSource(source)
                prepareAsync()
            } catch (e: Exception) {
                onFailed()
            }
        }
    }

    /**
     * The queue index stays on the failed track, so a later resume without an index loads it
     * again.
     */
    private fun onFailed() {
        release()
        state.update { playbackStateValue = PlaybackState.PAUSED }
    }

    private fun resume() {
        val p = player
        // removeCallbacks before post keeps exactly one ticker running if resume is sent twice.
        if (p != null && prepared) {
            p.start()
            state.update { playbackStateValue = PlaybackState.PLAYING }
            handler.removeCallbacks(ticker)
            handler.post(ticker)
        } else if (p == null && streamRequest?.isDisposed != false) {
            play(queue.index)
        }
    }

    private fun pause() {
        // An unprepared player is still loading, so the load is cancelled rather than paused.
        if (prepared) {
            player?.pause()
            handler.removeCallbacks(ticker)
        } else {
            release()
        }
        // An IDLE state is left as is, so pausing with nothing loaded does not turn it into
        // PAUSED.
        if (state.playbackStateValue != PlaybackState.IDLE) {
            state.update { playbackStateValue = PlaybackState.PAUSED }
        }
    }

    /**
     * A user's next/previous moves even in ONE; at an end of the queue only ALL wraps. At a track's
     * natural end ONE replays it and NONE stops after the last.
     */
    private fun skip(step: Int, fromUser: Boolean) {
        val size = queue.items.size
        val mode = state.repeatModeValue
        val target = queue.index + step
        // With 5 songs at index 4, next gives target 5: ALL wraps to (5+5)%5=0, and previous from
        // 0 wraps to 4. A user skip past either end in NONE or ONE matches no branch and changes
        // nothing.
        when {
            !fromUser && mode == RepeatMode.ONE -> play(queue.index)
            target in 0 until size -> play(target)
            mode == RepeatMode.ALL && size > 0 -> play((target + size) % size)
            !fromUser -> {
                handler.removeCallbacks(ticker)
                state.update {
                    playbackStateValue = PlaybackState.PAUSED
                    timing = 0
                }
            }
        }
    }

    private fun seek(seconds: Int) {
        // The player is only seeked once prepared, but the stored position moves either way; 90
        // seconds becomes 90000 ms.
        if (prepared) player?.seekTo(seconds * 1000)
        state.update { timing = seconds }
    }

    private fun release() {
        // Every step tolerates missing objects, so release can run twice in a row.
        handler.removeCallbacks(ticker)
        streamRequest?.dispose()
        streamRequest = null
        player?.release()
        player = null
        prepared = false
    }

    private fun showFloatingPlayer() {
        // An existing view is shown again instead of adding a second window.
        floatingView?.let {
            it.visibility = View.VISIBLE
            return
        }
        if (Settings.canDrawOverlays(this)) {
            floatingView = ViewVideoStreaming(this, state) { closeFloatingPlayer() }.also { it.attach() }
        } else {
            // Without overlay permission, MainActivity is asked to request it through a broadcast
            // limited to this package; the next PLAY with an index tries again.
            sendBroadcast(
                Intent(MainActivity.ACTION_REQUEST_PERMISSION).setPackage(packageName)
            )
        }
    }

    /**
     * Called by the view's close button: playback pauses and the overlay window is removed.
     */
    private fun closeFloatingPlayer() {
        pause()
        floatingView?.detach()
        floatingView = null
    }

    override fun onDestroy() {
        // The overlay and player go first, and Realm is closed last, because queue and state come
        // from it.
        floatingView?.detach()
        floatingView = null
        release()
        realm.close()
        super.onDestroy()
    }
}

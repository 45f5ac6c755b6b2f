/*
 * Accepts download requests by song id through enqueue and skips ids whose download item exists
 * and has not failed, so a failed download can be retried. Each accepted request takes the song
 * from Realm or the API, then marks it DOWNLOADING on the main thread. It writes the stream to a
 * file on the thread that getStreamUrl answers on, and then records DOWNLOADED with the path, or
 * FAILED, back on the main thread. The Realm instance is opened in onCreate on the main thread,
 * which is why every Realm step is moved back there with observeOn. A count of running downloads
 * stops the service when the last one ends.
 */
package com.android.apps.services.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.android.apps.content.song.Song
import com.android.apps.realm.getDownloadPlaylist
import com.android.apps.realm.getSongById
import com.android.apps.realm.model.RealmDownloadItem
import com.android.apps.realm.model.RealmSong
import com.android.apps.repository.api.ApiRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import java.io.File
import java.net.URL

/**
 * Downloads a song's stream into filesDir/downloads as a RealmDownloadItem going from DOWNLOADING
 * to DOWNLOADED (then listed in the download playlist) or FAILED.
 */
class DownloadSongServices : Service() {

    companion object {
        private const val KEY_SONG_ID = "com.android.apps.services.download.DownloadSongServices.KEY_SONG_ID"

        /**
         * Every request is a startService intent, so onStartCommand sees them one at a time on the
         * main thread.
         */
        fun enqueue(songId: String, context: Context) {
            context.startService(Intent(context, DownloadSongServices::class.java).putExtra(KEY_SONG_ID, songId))
        }
    }

    private lateinit var realm: Realm
    private val disposables = CompositeDisposable()
    /**
     * Running downloads: raised once for each accepted request and lowered once in finish, on
     * success or error.
     */
    private var running = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        realm = Realm.getDefaultInstance()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent without the id extra is ignored.
        val id = intent?.getStringExtra(KEY_SONG_ID) ?: return START_NOT_STICKY
        val item = realm.where(RealmDownloadItem::class.java).equalTo("id", id).findFirst()
        // DOWNLOADING or DOWNLOADED items are left alone; only an absent or FAILED item starts a
        // download.
        if (item != null && item.state != RealmDownloadItem.DownloadState.FAILED) return START_NOT_STICKY
        // Counted before subscribing. If getVideos returns an empty list, first() throws, and the
        // error path marks the item FAILED, or changes nothing if markDownloading never created
        // it.
        running++
        disposables.add(
            (realm.getSongById(id)?.let { Observable.just(it) } ?: ApiRepository.getInstance().getVideos(id).map { it.first() })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { song -> markDownloading(song) }
                .flatMapSingle { song -> ApiRepository.getInstance().getStreamUrl(id).map { url -> song to fetch(url, id) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (song, path) -> finish(id, song, path) }, { finish(id, null, null) })
        )
        return START_NOT_STICKY
    }

    /**
     * Creates the item on a first download, or reuses a FAILED one, and stores the song alongside
     * it.
     */
    private fun markDownloading(song: Song) = realm.executeTransaction { r ->
        val item = r.where(RealmDownloadItem::class.java).equalTo("id", song.id).findFirst()
            ?: r.createObject(RealmDownloadItem::class.java, song.id)
        item.song = r.copyToRealmOrUpdate(RealmSong.from(song))
        item.state = RealmDownloadItem.DownloadState.DOWNLOADING
    }

    // Runs on the io thread getStreamUrl answers on.
    private fun fetch(url: String, id: String): String {
        // For ".../a.webm?sig=1" the query is cut, leaving "a.webm" and then "webm"; a last
        // segment without a dot, such as "stream", gives "mp3".
        val ext = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "mp3")
        // Files land at filesDir/downloads/<id>.<ext>; mkdirs creates the folder on first use, and
        // an existing file is overwritten.
        val file = File(File(filesDir, "downloads").apply { mkdirs() }, "$id.$ext")
        try {
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            // The partial file is removed and the error rethrown, so the chain's error handler
            // marks the item FAILED.
            file.delete()
            throw e
        }
        return file.absolutePath
    }

    private fun finish(id: String, song: Song?, path: String?) {
        // If no item exists for the id, the transaction changes nothing.
        realm.executeTransaction { r ->
            r.where(RealmDownloadItem::class.java).equalTo("id", id).findFirst()?.apply {
                state = if (path != null) RealmDownloadItem.DownloadState.DOWNLOADED else RealmDownloadItem.DownloadState.FAILED
                if (path != null) filePath = path
            }
        }
        // song is non-null only on the success path, so only completed downloads join the download
        // playlist.
        if (song != null) realm.getDownloadPlaylist().add(song)
        // The service stops only when no other accepted download is still in flight.
        if (--running == 0) stopSelf()
    }

    override fun onDestroy() {
        // Disposing drops in-flight chains, so their finish never runs; Realm is closed after
        // that.
        disposables.dispose()
        realm.close()
        super.onDestroy()
    }
}

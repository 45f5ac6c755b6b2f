/*
 * Realm setup and query helpers for the play queue, playback state, songs, downloads and
 * playlists. The queue, the playback state and the download playlist are looked up first and
 * created inside write only when absent, so callers get a stored object. write joins a transaction
 * already open on the same instance, so model methods can call each other within one commit.
 */
package com.android.apps.realm

import android.content.Context
import com.android.apps.content.song.Song
import com.android.apps.realm.model.RealmDownloadItem
import com.android.apps.realm.model.RealmPlaybackState
import com.android.apps.realm.model.RealmPlaylist
import com.android.apps.realm.model.RealmQueue
import com.android.apps.realm.model.RealmSong
import io.realm.Realm
import io.realm.RealmResults
import java.util.UUID

object RealmUtils {
    fun initialize(context: Context) = Realm.init(context)
}

private const val DOWNLOAD_PLAYLIST_ID = "com.android.apps.realm.DOWNLOAD_PLAYLIST"

/** Runs [block] in a transaction, joining the one already open. */
internal fun <T> Realm.write(block: (Realm) -> T): T {
    // Nested call: the outer caller owns the commit, and committing here would end its transaction
    // early.
    if (isInTransaction) return block(this)
    beginTransaction()
    try {
        return block(this).also { commitTransaction() }
    } catch (e: Throwable) {
        // The block may already have ended the transaction itself, so it is cancelled only if
        // still open, and the error is rethrown.
        if (isInTransaction) cancelTransaction()
        throw e
    }
}

/** Writes through the default instance; managed objects are shared by all instances. */
internal fun <T> inTransaction(block: (Realm) -> T): T = Realm.getDefaultInstance().use { it.write(block) }

fun Realm.getPlayQueue(): RealmQueue =
    where(RealmQueue::class.java).findFirst() ?: write { it.createObject(RealmQueue::class.java) }

fun Realm.getPlaybackState(): RealmPlaybackState =
    where(RealmPlaybackState::class.java).findFirst() ?: write { it.createObject(RealmPlaybackState::class.java) }

fun Realm.getSongById(id: String): Song? = where(RealmSong::class.java).equalTo("id", id).findFirst()?.toSong()

fun Realm.getDownloadedItems(): RealmResults<RealmDownloadItem> = where(RealmDownloadItem::class.java).findAll()

fun Realm.getDownloadedItemBySongId(id: String): RealmDownloadItem? =
    where(RealmDownloadItem::class.java).equalTo("id", id).findFirst()

/**
 * False when there is no item or when it is still downloading or failed.
 */
fun Realm.isSongDownloaded(id: String): Boolean =
    getDownloadedItemBySongId(id)?.state == RealmDownloadItem.DownloadState.DOWNLOADED

/** All playlists, the download playlist included (created on first use). */
fun Realm.getPlaylists(): RealmResults<RealmPlaylist> {
    // Called for its side effect: it makes sure the download playlist exists, so the query below
    // includes it.
    getDownloadPlaylist()
    return where(RealmPlaylist::class.java).findAll()
}

fun Realm.getDownloadPlaylist(): RealmPlaylist =
    where(RealmPlaylist::class.java).equalTo("id", DOWNLOAD_PLAYLIST_ID).findFirst()
        ?: write {
            // The fixed primary key allows at most one download playlist; the lookup above keeps a
            // second create from happening.
            it.createObject(RealmPlaylist::class.java, DOWNLOAD_PLAYLIST_ID).apply {
                type = RealmPlaylist.PlaylistType.DOWNLOAD.name
            }
        }

fun Realm.createPlaylist(title: String): RealmPlaylist = write {
    // A random UUID key keeps playlists with the same title distinct.
    it.createObject(RealmPlaylist::class.java, UUID.randomUUID().toString()).apply { this.title = title }
}

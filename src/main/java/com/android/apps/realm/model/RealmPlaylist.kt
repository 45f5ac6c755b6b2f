/*
 * A named list of songs stored in Realm, either a user playlist or the download playlist. Each
 * mutator runs through inTransaction, so it commits at once or joins an open transaction. Songs
 * are upserted by id, so a single RealmSong row is shared by every playlist and queue that holds
 * it.
 */
package com.android.apps.realm.model

import com.android.apps.content.song.Song
import com.android.apps.realm.getDownloadedItemBySongId
import com.android.apps.realm.inTransaction
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmPlaylist : RealmObject() {
    enum class PlaylistType { NORMAL, DOWNLOAD }

    @PrimaryKey
    var id: String = ""
    var title: String = ""
    var type: String = PlaylistType.NORMAL.name
    var items: RealmList<RealmSong> = RealmList()

    val playlistType: PlaylistType
        get() = PlaylistType.valueOf(type)

    /** A song already in the playlist is not added again. */
    fun add(song: Song) = inTransaction { realm ->
        if (items.none { it.id == song.id }) items.add(realm.copyToRealmOrUpdate(RealmSong.from(song)))
    }

    fun remove(song: RealmSong) = inTransaction { items.removeAll { it.id == song.id } }

    fun rename(title: String) = inTransaction { this.title = title }

    /** Clearing the download playlist also deletes the downloaded items and their files. */
    fun clear() = inTransaction { realm ->
        if (playlistType == PlaylistType.DOWNLOAD) items.toList().forEach { realm.getDownloadedItemBySongId(it.id)?.delete() }
        items.clear()
    }

    fun delete() = inTransaction { deleteFromRealm() }
}

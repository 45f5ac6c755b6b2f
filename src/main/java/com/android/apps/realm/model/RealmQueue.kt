package com.android.apps.realm.model

import com.android.apps.content.song.Song
import com.android.apps.realm.inTransaction
import io.realm.RealmList
import io.realm.RealmObject

/**
 * The play queue. [index] is the current song (-1 when empty) and follows that song when items
 * are inserted or moved around it.
 */
open class RealmQueue : RealmObject() {
    var index: Int = -1
    var items: RealmList<RealmSong> = RealmList()

    /** With [moveIfQueued], a song already queued is moved to [index] instead of added twice. */
    fun add(song: Song, index: Int, moveIfQueued: Boolean = false) = inTransaction { realm ->
        val position = indexOfId(song.id)
        if (moveIfQueued && position >= 0) move(position, index)
        else insert(realm.copyToRealmOrUpdate(RealmSong.from(song)), index)
    }

    fun add(song: RealmSong, index: Int) = inTransaction { realm ->
        insert(if (song.isManaged) song else realm.copyToRealmOrUpdate(song), index)
    }

    fun addAll(songs: List<Song>) = inTransaction { realm ->
        songs.forEach { items.add(realm.copyToRealmOrUpdate(RealmSong.from(it))) }
        if (index < 0 && items.isNotEmpty()) index = 0
    }

    fun clear() = inTransaction {
        items.clear()
        index = -1
    }

    fun indexOfId(id: String): Int = items.indexOfFirst { it.id == id }

    /** [to] is the slot counted before the move, so to = index + 1 puts the song right after the current one. */
    fun move(from: Int, to: Int) = inTransaction {
        val target = (if (to > from) to - 1 else to).coerceIn(0, items.size - 1)
        items.move(from, target)
        index = when {
            index == from -> target
            from < index && target >= index -> index - 1
            from > index && target <= index -> index + 1
            else -> index
        }
    }

    fun setCurrentIndex(i: Int) = inTransaction { index = i }

    private fun insert(song: RealmSong, i: Int) {
        val at = i.coerceIn(0, items.size)
        items.add(at, song)
        if (index < 0) index = 0 else if (at <= index) index++
    }
}

package com.android.apps.data

import com.android.apps.AppTestBase
import com.android.apps.content.song.Song
import com.android.apps.realm.getPlayQueue
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test

class QueueTest : AppTestBase() {
    private fun s(n: Int) = Song("s$n", "t$n", "a", "")

    @Test
    fun addMoveAndIndexOfIdKeepTheCurrentSong() = Realm.getDefaultInstance().use { r ->
        val q = r.getPlayQueue()
        fun check(ids: String, index: Int) {
            assertEquals(ids, q.items.joinToString(",") { it.id }); assertEquals(index, q.index)
        }
        q.addAll((1..4).map(::s)); check("s1,s2,s3,s4", 0)
        q.setCurrentIndex(2)
        q.add(s(5), 0); check("s5,s1,s2,s3,s4", 3)
        // play next: new song, queued song after and before the current one
        q.add(s(6), q.index + 1); check("s5,s1,s2,s3,s6,s4", 3)
        q.move(q.indexOfId("s4"), q.index + 1); check("s5,s1,s2,s3,s4,s6", 3)
        q.move(q.indexOfId("s1"), q.index + 1); check("s5,s2,s3,s1,s4,s6", 2)
        // notification open: a queued song moves to the front, not added twice
        q.add(s(4), 0, true); check("s4,s5,s2,s3,s1,s6", 3)
        q.move(3, 0); check("s3,s4,s5,s2,s1,s6", 0)
        assertEquals(-1, q.indexOfId("s9"))
    }
}

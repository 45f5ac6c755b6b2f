/*
 * A song as stored in Realm, keyed by id, with conversions to and from the app's Song model.
 */
package com.android.apps.realm.model

import com.android.apps.content.song.Song
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmSong : RealmObject() {
    @PrimaryKey
    var id: String = ""
    var title: String = ""
    var subtitle: String = ""
    var thumbnailUrl: String = ""
    var channelId: String = ""

    fun toSong() = Song(id, title, subtitle, thumbnailUrl, channelId)

    companion object {
        /** An unmanaged copy; store it with copyToRealmOrUpdate. */
        fun from(song: Song) = RealmSong().apply {
            id = song.id
            title = song.title
            subtitle = song.subtitle
            // Song calls this field thumbnail; toSong passes thumbnailUrl back by position.
            thumbnailUrl = song.thumbnail
            channelId = song.channelId
        }
    }
}

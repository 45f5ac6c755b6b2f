/*
 * Realm record of a song download, keyed by song id, holding its state as the enum name and the
 * local file path. delete removes the file, the song's entry in the download playlist and this
 * record in one transaction.
 */
package com.android.apps.realm.model

import com.android.apps.realm.getDownloadPlaylist
import com.android.apps.realm.inTransaction
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.File

open class RealmDownloadItem : RealmObject() {
    enum class DownloadState { DOWNLOADING, DOWNLOADED, FAILED }

    /** The song id. */
    @PrimaryKey
    var id: String = ""
    var song: RealmSong? = null
    var downloadState: String = DownloadState.DOWNLOADING.name
    var filePath: String = ""

    /**
     * valueOf throws if downloadState holds a name that is not in DownloadState.
     */
    var state: DownloadState
        get() = DownloadState.valueOf(downloadState)
        set(value) {
            downloadState = value.name
        }

    /** Removes the file, this item, and the song from the download playlist. */
    fun delete() = inTransaction { realm ->
        if (filePath.isNotEmpty()) File(filePath).delete()
        realm.getDownloadPlaylist().items.removeAll { it.id == id }
        // Comes last because the object's fields can't be read once it is deleted; id was already
        // used by the removal above.
        deleteFromRealm()
    }
}

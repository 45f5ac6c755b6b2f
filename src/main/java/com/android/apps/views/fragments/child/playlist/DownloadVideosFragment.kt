/*
 * Feeds the shared song list from the local download records. load first shows the finished
 * downloads, then adds a listener to the live query, so each later change filters and redraws the
 * list again. The listener is removed in onDestroyView before the base class tears the view down,
 * so no redraw reaches a view that is gone.
 */
package com.android.apps.views.fragments.child.playlist

import com.android.apps.realm.getDownloadedItems
import com.android.apps.realm.model.RealmDownloadItem
import io.realm.RealmChangeListener
import io.realm.RealmResults

/** The downloaded songs, kept up to date as downloads finish or get deleted. */
class DownloadVideosFragment : VideoListFragment() {

    companion object {
        fun getInstance(playlistId: String, title: String, thumbnail: String) =
            DownloadVideosFragment().withArguments(playlistId, title, thumbnail)
    }

    private val items: RealmResults<RealmDownloadItem> by lazy { realm.getDownloadedItems() }

    private val itemsListener = RealmChangeListener<RealmResults<RealmDownloadItem>> { showDownloaded() }

    /**
     * Items in any state other than DOWNLOADED are left out, and so are items whose song link is
     * null.
     */
    private fun showDownloaded() = showSongs(
        items.filter { it.state == RealmDownloadItem.DownloadState.DOWNLOADED }.mapNotNull { it.song?.toSong() }
    )

    override fun load() {
        showDownloaded()
        items.addChangeListener(itemsListener)
    }

    override fun onDestroyView() {
        items.removeChangeListener(itemsListener)
        super.onDestroyView()
    }
}

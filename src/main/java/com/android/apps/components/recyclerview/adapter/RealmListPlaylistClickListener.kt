/*
 * Handles a tap on a stored playlist row. If the adapter has an item click callback, the tap is
 * handed to it with the row position and the playlist. Otherwise the listener opens a video list
 * itself and pushes it through the hosting BaseFragment's parent fragment manager. DOWNLOAD
 * playlists get a download fragment, and all other types get the stored-playlist fragment.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.View
import androidx.fragment.app.findFragment
import com.android.apps.components.recyclerview.viewholder.DataBindingViewHolder
import com.android.apps.databinding.ItemPlaylistBinding
import com.android.apps.extensions.getTitleString
import com.android.apps.realm.model.RealmPlaylist
import com.android.apps.utils.fragment.push
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.child.playlist.DownloadVideosFragment
import com.android.apps.views.fragments.child.playlist.RealmPlaylistVideosFragment
import com.android.apps.views.fragments.child.playlist.VideoListFragment
import download.music.free.mp3.downloader.R

class RealmListPlaylistClickListener(
    private val holder: DataBindingViewHolder,
    private val playlistItem: RealmPlaylist,
    private val adapter: RealmListPlaylistAdapter
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The callback is read on every click rather than at bind time, so setting or clearing it
        // on the adapter later changes what subsequent taps do.
        adapter.onItemClickListener?.let {
            // Uses the holder's position, which RecyclerView reports as NO_POSITION (-1) while the
            // item is not bound.
            it.onClick(holder.adapterPosition, playlistItem)
        } ?: apply {
            holder.apply {
                val fragment: VideoListFragment =
                    if (playlistItem.playlistType == RealmPlaylist.PlaylistType.DOWNLOAD) {
                        // Download playlists take their title from the playlist itself via
                        // getTitleString and pass an empty thumbnail.
                        DownloadVideosFragment.getInstance(
                            playlistItem.id,
                            playlistItem.getTitleString(v.context),
                            ""
                        )
                    } else {
                        RealmPlaylistVideosFragment.getInstance(
                            playlistItem.id,
                            (binding as ItemPlaylistBinding).title!!,
                            playlistItem.items.firstOrNull()?.thumbnailUrl ?: ""
                        )
                    }

                v.findFragment<BaseFragment>().parentFragmentManager.push(
                    fragment, 0, 0, R.id.layout_main_wrapper, true
                )
            }
        }
    }
}

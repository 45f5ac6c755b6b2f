/*
 * Handles a tap on a playlist list row by opening a screen that depends on the kind of id the
 * playlist carries. For a String id, the channel prefix check picks a playlist list; otherwise it
 * picks the playlist's video list, which also receives the thumbnail. A non-String id is read as a
 * list of ids and opens one playlist list for all of them. The chosen fragment is pushed through
 * the hosting BaseFragment's parent fragment manager.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.View
import androidx.fragment.app.findFragment
import com.android.apps.content.playlist.Playlist
import com.android.apps.utils.fragment.push
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.child.playlist.PlaylistVideosFragment
import com.android.apps.views.fragments.child.playlist.list.ListPlaylistFragment
import download.music.free.mp3.downloader.R

class PlaylistItemClickListener(private val playlist: Playlist) : View.OnClickListener {

    override fun onClick(v: View) {
        when (val id = playlist.id) {
            is String -> {
                // Channel ids start with "UC" and open the channel's playlist list
                if (id.startsWith("UC")) {
                    v.findFragment<BaseFragment>().parentFragmentManager.push(
                        ListPlaylistFragment.getInstance(id, playlist.title),
                        0, 0, R.id.layout_main_wrapper, true
                    )
                } else {
                    v.findFragment<BaseFragment>().parentFragmentManager.push(
                        PlaylistVideosFragment.getInstance(
                            id,
                            playlist.title,
                            playlist.thumbnail
                        ),
                        0, 0, R.id.layout_main_wrapper, true
                    )
                }
            }

            else -> {
                // The list is copied into an array before being passed, so a two-element id list
                // becomes a two-element array argument.
                v.findFragment<BaseFragment>().parentFragmentManager.push(
                    ListPlaylistFragment.getInstance(
                        (id as List<String>).toTypedArray(),
                        playlist.title
                    ),
                    0, 0, R.id.layout_main_wrapper, true
                )
            }
        }
    }
}

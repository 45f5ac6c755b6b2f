/*
 * Turns a tap on a playlist grid cell into a new screen, chosen by the runtime type of the
 * playlist's id. A String id opens either a channel's playlist list or that playlist's videos. Any
 * other id is treated as a list of string ids and opens a playlist list built from all of them.
 * Every branch pushes its fragment into the main wrapper layout.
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

class PlaylistGridClickListener(private val playlist: Playlist) : View.OnClickListener {

    override fun onClick(v: View) {
        // Binding the id in the when subject lets the String branch use it as a String without a
        // separate cast.
        when (val id = playlist.id) {
            is String -> {
                // Channel ids start with "UC" and open the channel's playlist list
                if (id.startsWith("UC")) {
                    // findFragment walks up from the clicked view to its hosting fragment, so the
                    // view must sit inside a BaseFragment; the push goes to that fragment's parent
                    // manager.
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

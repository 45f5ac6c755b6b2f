/*
 * Shows a remote playlist's songs in the shared video list, fetching each page through the view
 * model's playlist request.
 */
package com.android.apps.views.fragments.child.playlist

class PlaylistVideosFragment : VideoListFragment() {

    companion object {
        fun getInstance(playlistId: String, title: String, thumbnail: String) =
            PlaylistVideosFragment().withArguments(playlistId, title, thumbnail)
    }

    override fun loadMore() = viewModel.getPlaylistSong(contentId)
}

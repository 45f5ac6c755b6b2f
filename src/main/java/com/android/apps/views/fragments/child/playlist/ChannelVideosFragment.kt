/*
 * Shows a channel's songs in the shared video list, fetching each page through the view model's
 * channel request.
 */
package com.android.apps.views.fragments.child.playlist

class ChannelVideosFragment : VideoListFragment() {

    companion object {
        fun getInstance(channelId: String, title: String, thumbnail: String) =
            ChannelVideosFragment().withArguments(channelId, title, thumbnail)
    }

    override fun loadMore() = viewModel.getChannelSong(contentId)
}

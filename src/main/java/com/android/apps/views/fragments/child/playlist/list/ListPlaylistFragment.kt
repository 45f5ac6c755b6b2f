/*
 * Shows a two-column grid of playlists, loaded either for one channel or for an explicit array of
 * playlist ids. Callers create it through one of the two getInstance factories, which store the
 * title and the source in the arguments bundle. initialViewComponent sets up the toolbar, adapter
 * and paging scroll listener, then starts observing the view model. load reads the same bundle to
 * choose which view model request to subscribe to, and hands the subscription to ownRx; results
 * then reach the adapter through the playlist observer.
 */
package com.android.apps.views.fragments.child.playlist.list

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.binding.visibleUnless
import com.android.apps.components.lifecycle.ownRx
import com.android.apps.components.recyclerview.adapter.PlaylistGridAdapter
import com.android.apps.content.playlist.Playlist
import com.android.apps.views.fragments.BaseFragment
import com.github.ybq.android.spinkit.SpinKitView

class ListPlaylistFragment : BaseFragment() {

    companion object {
        private const val PREFIX = "com.android.apps.views.fragments.child.playlist.list"

        private const val KEY_TITLE = "$PREFIX.KEY_TITLE"
        private const val KEY_CHANNEL_ID = "$PREFIX.KEY_CHANNEL_ID"
        private const val KEY_PLAYLIST_IDS = "$PREFIX.KEY_PLAYLIST_IDS"

        /**
         * Stores only a channel id, so load takes the channel path.
         */
        fun getInstance(channelId: String, title: String): ListPlaylistFragment {
            return ListPlaylistFragment().apply {
                arguments = bundleOf(
                    KEY_CHANNEL_ID to channelId,
                    KEY_TITLE to title
                )
            }
        }

        /**
         * Stores no channel id, so load falls through to fetching these ids.
         */
        fun getInstance(playlistIds: Array<String>, title: String): ListPlaylistFragment {
            return ListPlaylistFragment().apply {
                arguments = bundleOf(KEY_PLAYLIST_IDS to playlistIds, KEY_TITLE to title)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_list_playlist

    private val viewModel: ListPlaylistViewModel by viewModels()

    private val itemAdapter = PlaylistGridAdapter()

    private fun subscribeUI() {
        // A null loading value counts as false, so the argument passed is true unless loading is
        // exactly true.
        viewModel.isLoading().observe(this) { isLoading ->
            requireView().findViewById<SpinKitView>(R.id.indicator_view).visibleUnless(
                !(isLoading ?: false)
            )
        }
        viewModel.playlist.observe(this) {
            // Each emission holds every page loaded so far; null emissions are skipped.
            it?.let { playlists -> itemAdapter.submitList(playlists) }
        }
    }

    override fun initialViewComponent() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar_fragment_list_playlist)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // With no arguments the title is null; with arguments but no title key it is an empty
        // string.
        toolbar.title = arguments?.getString(KEY_TITLE, "")

        requireView().findViewById<RecyclerView>(R.id.list_items).also {
            it.adapter = itemAdapter

            (it.layoutManager as? GridLayoutManager)?.also { layout ->
                layout.spanCount = 2
            }

            // The listener gets the list, its grid layout manager and this fragment.
            it.addOnScrollListener(
                LoadMoreScrollListener(
                    it,
                    it.layoutManager as GridLayoutManager,
                    this
                )
            )
        }

        // Subscribes only after the views are found and the adapter is attached, because the
        // observers read requireView and submit to itemAdapter.
        subscribeUI()
    }

    override fun load() {

        // A non-empty channel id takes precedence over the playlist ids
        arguments?.let { bundle ->
            bundle.getString(KEY_CHANNEL_ID, "")
                ?.takeIf(String::isNotEmpty)
                ?.apply {
                    // The return leaves load entirely, so any stored playlist ids are ignored once
                    // a channel request starts.
                    ownRx(viewModel.getChannelPlaylists(this).subscribe())
                    return
                }
        }

        val ids = arguments?.getStringArray(KEY_PLAYLIST_IDS)
        // With neither a non-empty channel id nor an ids array, nothing is requested and the grid
        // stays empty.
        if (arguments == null || ids == null) {
            return
        }

        ownRx(viewModel.getPlaylists(ids).subscribe())
    }
}

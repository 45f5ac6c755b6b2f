package com.android.apps.views.fragments.child.playlist.list

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks the fragment for the next page once the grid's last item shows. */
class LoadMoreScrollListener(
    private val recyclerView: RecyclerView,
    private val layoutManager: GridLayoutManager,
    private val fragment: ListPlaylistFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val count = recyclerView.adapter?.itemCount ?: 0
        if (count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 1) fragment.load()
    }
}

/*
 * Shows a stored playlist and keeps it live through a Realm object listener. On each change the
 * listener sets the title again and redraws the list; when the playlist is deleted, it leaves the
 * screen. A broadcast attaches or detaches an ItemTouchHelper. While the helper is attached,
 * onMove only shifts rows in the adapter, and clearView writes one move, from the first position
 * to the last, in a single transaction. That write then redraws the list through the listener. The
 * receiver is registered in initialViewComponent and unregistered in onDestroyView, which also
 * detaches the helper and turns sorting off.
 */
package com.android.apps.views.fragments.child.playlist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.realm.model.RealmPlaylist
import com.android.apps.views.fragments.dialog.ActionMenuBottomSheetDialog
import io.realm.RealmObjectChangeListener

/** A user playlist's songs, live; ACTION_TOGGLE_SORTABLE turns drag to reorder on and off. */
class RealmPlaylistVideosFragment : VideoListFragment() {

    companion object {
        const val ACTION_TOGGLE_SORTABLE = "ACTION_TOGGLE_SORTABLE"

        fun getInstance(playlistId: String, title: String, thumbnail: String) =
            RealmPlaylistVideosFragment().withArguments(playlistId, title, thumbnail)
    }

    /**
     * Looked up once by the argument id. When no playlist has that id, the value is null: load
     * shows no songs and the more button does nothing.
     */
    private val playlist: RealmPlaylist? by lazy {
        realm.where(RealmPlaylist::class.java).equalTo("id", contentId).findFirst()
    }

    private val playlistListener = RealmObjectChangeListener<RealmPlaylist> { item, changeSet ->
        if (changeSet?.isDeleted == true || !item.isValid) {
            if (isAdded) parentFragmentManager.popBackStack()
        } else {
            setTitle(item.title)
            showPlaylist(item)
        }
    }

    private var sortable = false

    // Where the dragged song started; the playlist is reordered once, when it is dropped
    private var dragFrom = RecyclerView.NO_POSITION

    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Only the first move of a drag records its start. For example, moves 2→3 and then 3→4
            // keep dragFrom at 2.
            if (dragFrom == RecyclerView.NO_POSITION) dragFrom = viewHolder.adapterPosition
            songsAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val from = dragFrom
            val to = viewHolder.adapterPosition
            dragFrom = RecyclerView.NO_POSITION
            val item = playlist ?: return
            // A drag from 1 to 4 writes a single items.move(1, 4). A song dropped back on 1 writes
            // nothing.
            if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION && from != to) {
                realm.executeTransaction { item.items.move(from, to) }
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    })

    private val sortableReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            sortable = !sortable
            // Each broadcast flips the mode. Passing null detaches the helper, and so does a
            // missing view.
            touchHelper.attachToRecyclerView(if (sortable) view?.findViewById(R.id.list_items) else null)
        }
    }

    private fun showPlaylist(item: RealmPlaylist) = showSongs(item.items.map { it.toSong() })

    override fun initialViewComponent() {
        super.initialViewComponent()
        songsAdapter.playlistId = contentId
        requireView().findViewById<View>(R.id.btn_more).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                playlist?.let { ActionMenuBottomSheetDialog.show(it, fragmentManager = childFragmentManager) }
            }
        }
        val filter = IntentFilter(ACTION_TOGGLE_SORTABLE)
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireContext().registerReceiver(sortableReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else requireContext().registerReceiver(sortableReceiver, filter)
    }

    override fun load() {
        playlist?.also {
            showPlaylist(it)
            it.addChangeListener(playlistListener)
        }
    }

    override fun onDestroyView() {
        requireContext().unregisterReceiver(sortableReceiver)
        playlist?.removeChangeListener(playlistListener)
        // Reset here so that a rebuilt view starts undraggable, matching the detached helper.
        sortable = false
        touchHelper.attachToRecyclerView(null)
        super.onDestroyView()
    }
}

/*
 * Binds stored playlists into item_playlist rows through data binding. When the list given is live
 * RealmResults, a change listener refreshes all rows while the RecyclerView is attached; any other
 * list is shown as it stands. The more button opens the action menu for that playlist, and a row
 * tap goes to a RealmListPlaylistClickListener given the holder, the item and this adapter.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.recyclerview.viewholder.DataBindingViewHolder
import com.android.apps.databinding.ItemPlaylistBinding
import com.android.apps.extensions.getImageResByType
import com.android.apps.extensions.getThumbnailUrl
import com.android.apps.extensions.getTitleString
import com.android.apps.realm.model.RealmPlaylist
import com.android.apps.views.fragments.dialog.ActionMenuBottomSheetDialog
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * The stored playlists; live results refresh the list when a playlist changes.
 */
class RealmListPlaylistAdapter(private val results: List<RealmPlaylist>) :
    RecyclerView.Adapter<DataBindingViewHolder>() {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnItemClickListener {
        fun onClick(position: Int, item: RealmPlaylist)
    }

    /** Takes item taps; when null, a tap opens the playlist. */
    var onItemClickListener: OnItemClickListener? = null

    private val resultsChanged = RealmChangeListener<RealmResults<RealmPlaylist>> { notifyDataSetChanged() }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Only RealmResults can report changes; a plain list returns here and registers nothing.
        val live = results as? RealmResults<RealmPlaylist> ?: return
        recyclerView.listenWhileAttached(
            { live.addChangeListener(resultsChanged); notifyDataSetChanged() },
            { live.removeChangeListener(resultsChanged) }
        )
    }

    override fun getItemCount(): Int = results.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DataBindingViewHolder(
        DataBindingUtil.inflate<ItemPlaylistBinding>(
            LayoutInflater.from(parent.context), R.layout.item_playlist, parent, false
        )
    )

    override fun onBindViewHolder(holder: DataBindingViewHolder, position: Int) {
        val item = results[position]
        (holder.binding as ItemPlaylistBinding).apply {
            title = item.getTitleString(root.context)
            // The subtitle is the song count, taken from the item's items list.
            subtitle = root.context.getString(R.string.text_number_of_songs, item.items.size)
            thumbnail = item.getThumbnailUrl()
            defaultThumbnail = item.getImageResByType()
            imageButtonMore.setOnClickListener {
                // Uses the child fragment manager of the fragment holding the list.
                ActionMenuBottomSheetDialog.show(item, fragmentManager = it.findFragment<Fragment>().childFragmentManager)
            }
            // Applies the variables now rather than on the next frame, so a recycled row never
            // shows the previous playlist.
            executePendingBindings()
        }
        holder.itemView.setOnClickListener(RealmListPlaylistClickListener(holder, item, this))
    }
}

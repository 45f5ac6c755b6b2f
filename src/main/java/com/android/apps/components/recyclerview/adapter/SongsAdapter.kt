/*
 * Lists songs as rows, optionally capped to the first few. Tapping a row refills the stored play
 * queue with every submitted song, then sends a play command at that row's index; the more button
 * opens the action menu for the song, or for its stored copy inside a user playlist.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.binding.glideBindImage
import com.android.apps.content.song.Song
import com.android.apps.realm.getPlayQueue
import com.android.apps.realm.model.RealmSong
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.views.fragments.dialog.ActionMenuBottomSheetDialog
import io.realm.Realm

class SongsAdapter : RecyclerView.Adapter<SimpleViewHolder>() {

    /** The user playlist the songs come from; its song menu then offers removal. */
    var playlistId: String = ""

    private var songs: List<Song> = emptyList()
    /**
     * Int.MAX_VALUE means no cap.
     */
    private var maxItemDisplayed = Int.MAX_VALUE

    fun setMaxItemDisplayed(max: Int) {
        maxItemDisplayed = max
        notifyDataSetChanged()
    }

    fun submitList(list: List<Song>) {
        songs = list
        notifyDataSetChanged()
    }

    /**
     * Reads the full list, not the capped count; out of range gives null.
     */
    fun getItem(position: Int): Song? = songs.getOrNull(position)

    /**
     * Rows are the smaller of list size and cap: 20 songs with a cap of 5 show 5 rows.
     */
    override fun getItemCount(): Int = minOf(songs.size, maxItemDisplayed)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_song, parent, false))

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val song = songs[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.text_title).text = song.title
            findViewById<TextView>(R.id.text_subtitle).text = song.subtitle
            glideBindImage(imageView = findViewById(R.id.image_thumbnail), url = song.thumbnail)
            setOnClickListener { play(it, holder.bindingAdapterPosition) }
            findViewById<View>(R.id.image_button_more).setOnClickListener { showMenu(it, song) }
        }
    }

    /** The whole list becomes the queue and the tapped song plays. */
    private fun play(view: View, position: Int) {
        // A holder with no adapter position sends nothing and leaves the queue untouched.
        if (position == RecyclerView.NO_POSITION) return
        // use closes this Realm instance once the queue is refilled, before the command goes out.
        Realm.getDefaultInstance().use { realm ->
            realm.getPlayQueue().apply {
                clear()
                // The queue gets all submitted songs, not only the shown ones: tapping row 2 of 20
                // songs capped to 5 queues all 20 and plays index 2.
                addAll(songs)
            }
        }
        MusicStreamingServices.sendCommand(
            view.context,
            MusicStreamingServices.ACTION_PLAY,
            bundleOf(MusicStreamingServices.KEY_INDEX to position)
        )
    }

    private fun showMenu(view: View, song: Song) {
        // Inside a user playlist the menu gets the stored song, the form it can remove.
        val content: Any = playlistId.takeIf { it.isNotEmpty() }?.let {
            // No stored song with that id gives null, and the menu gets the plain song.
            Realm.getDefaultInstance().use { realm ->
                realm.where(RealmSong::class.java).equalTo("id", song.id).findFirst()
            }
        } ?: song
        ActionMenuBottomSheetDialog.show(
            content,
            playlistId,
            fragmentManager = view.findFragment<Fragment>().childFragmentManager
        )
    }
}

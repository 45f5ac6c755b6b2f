/*
 * Shows playlists as grid cells with title and thumbnail; each cell's tap goes to a
 * PlaylistGridClickListener made for its playlist.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.binding.glideBindImage
import com.android.apps.content.playlist.Playlist

class PlaylistGridAdapter : RecyclerView.Adapter<SimpleViewHolder>() {

    private val playlists = mutableListOf<Playlist>()

    fun submitList(list: List<Playlist>) {
        // Copies into the adapter's own list, so later changes to the caller's list do not show
        // until submitList is called again.
        playlists.clear()
        playlists += list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = playlists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_playlist_grid, parent, false))

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val playlist = playlists[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.text_title).text = playlist.title
            glideBindImage(imageView = findViewById(R.id.image_thumbnail), url = playlist.thumbnail)
            // A new listener per bind keeps a recycled cell from acting on its old playlist.
            setOnClickListener(PlaylistGridClickListener(playlist))
        }
    }
}

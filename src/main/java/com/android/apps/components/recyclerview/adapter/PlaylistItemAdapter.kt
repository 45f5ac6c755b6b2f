/*
 * Shows playlists as rows with title, thumbnail and an action button; the row and the button share
 * one PlaylistItemClickListener per playlist, so both taps reach the same handler. Either setter
 * rebinds every row.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.binding.glideBindImage
import com.android.apps.components.binding.visibleUnless
import com.android.apps.content.playlist.Playlist

class PlaylistItemAdapter : RecyclerView.Adapter<SimpleViewHolder>() {

    private var playlists: List<Playlist> = emptyList()
    private var hideActionButton = false

    fun submitList(list: List<Playlist>) {
        // Keeps the caller's list itself, not a copy, so its contents are read at each bind.
        playlists = list
        notifyDataSetChanged()
    }

    fun setHideActionButton(hide: Boolean) {
        hideActionButton = hide
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = playlists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_playlist_row, parent, false))

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val playlist = playlists[position]
        val listener = PlaylistItemClickListener(playlist)
        holder.itemView.apply {
            findViewById<TextView>(R.id.text_title).text = playlist.title
            glideBindImage(imageView = findViewById(R.id.image_thumbnail), url = playlist.thumbnail)
            setOnClickListener(listener)
            findViewById<View>(R.id.image_button_action).apply {
                // GONE when hidden, so the row loses the button's space; the flag applies to all
                // rows alike.
                visibleUnless(hideActionButton)
                setOnClickListener(listener)
            }
        }
    }
}

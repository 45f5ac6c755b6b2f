/*
 * Lists the songs of the stored play queue, marking the song at the queue's index. A change
 * listener on the queue rebinds every row while the RecyclerView is attached, and a tap sends a
 * play command carrying that row's position.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.binding.glideBindImage
import com.android.apps.realm.model.RealmQueue
import com.android.apps.services.music.MusicStreamingServices
import io.realm.RealmChangeListener

/**
 * The play queue, the current song highlighted; a tap plays that song.
 */
class RealmQueueAdapter(private val queue: RealmQueue) : RecyclerView.Adapter<SimpleViewHolder>() {

    private val queueChanged = RealmChangeListener<RealmQueue> { notifyDataSetChanged() }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Registering also refreshes, so changes made while detached show on return.
        recyclerView.listenWhileAttached(
            { queue.addChangeListener(queueChanged); notifyDataSetChanged() },
            { queue.removeChangeListener(queueChanged) }
        )
    }

    /**
     * An invalid queue object reports no rows, so binding never reads from it.
     */
    override fun getItemCount(): Int = if (queue.isValid) queue.items.size else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_queue, parent, false))

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val song = queue.items[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.text_title).text = song.title
            findViewById<TextView>(R.id.text_subtitle).text = song.subtitle
            glideBindImage(imageView = findViewById(R.id.image_thumbnail), url = song.thumbnailUrl)
            isSelected = position == queue.index
            // Background 0 clears the highlight a recycled row may still carry.
            setBackgroundResource(if (isSelected) R.color.colorQueueCurrent else 0)
            setOnClickListener {
                // The position is read at tap time, so it reflects moves since the row was bound.
                MusicStreamingServices.sendCommand(
                    it.context,
                    MusicStreamingServices.ACTION_PLAY,
                    bundleOf(MusicStreamingServices.KEY_INDEX to holder.bindingAdapterPosition)
                )
            }
        }
    }
}

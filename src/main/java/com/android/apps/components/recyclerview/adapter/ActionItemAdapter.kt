/*
 * Shows actions as rows of icon and text; tapping a row runs that action's handler. Rows appear in
 * the order addAction was called.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.content.action.Action

class ActionItemAdapter : RecyclerView.Adapter<SimpleViewHolder>() {

    /**
     * Private and mutable; addAction is the only way in.
     */
    private val actions = mutableListOf<Action>()

    fun addAction(action: Action) {
        actions += action
    }

    override fun getItemCount(): Int = actions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_action, parent, false))

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val action = actions[position]
        holder.itemView.apply {
            // icon is a drawable resource id.
            findViewById<ImageView>(R.id.image_icon).setImageResource(action.icon)
            findViewById<TextView>(R.id.text_title).text = action.text
            // Set on every bind, so a recycled row drops the previous action's handler.
            setOnClickListener { action.handler() }
        }
    }
}

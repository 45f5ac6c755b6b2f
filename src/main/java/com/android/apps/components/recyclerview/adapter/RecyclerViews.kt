package com.android.apps.components.recyclerview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Runs [register] while the list is on screen (and when it comes back) and [unregister] when it
 * leaves, so Realm listeners do not outlive the screen.
 */
internal fun RecyclerView.listenWhileAttached(register: () -> Unit, unregister: () -> Unit) {
    if (isAttachedToWindow) register()
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = register()
        override fun onViewDetachedFromWindow(v: View) = unregister()
    })
}

/** A plain holder for the item layouts these adapters fill with findViewById. */
class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)

/*
 * The player's current track and state, stored as one Realm object with its enums kept as names.
 * update applies a block inside a transaction. When the first callback is added to a managed
 * object, one Realm change listener is attached, and it relays each committed change to every data
 * binding callback.
 */
package com.android.apps.realm.model

import androidx.databinding.Observable
import com.android.apps.realm.inTransaction
import io.realm.ObjectChangeSet
import io.realm.RealmObject
import io.realm.RealmObjectChangeListener

/**
 * What the player is playing. As a data binding [Observable] it tells its callbacks (property id
 * 0, the whole object) after each commit that changed it.
 */
open class RealmPlaybackState : RealmObject(), Observable {
    var id: String = ""
    var title: String = ""
    var subtitle: String = ""
    var channelId: String = ""
    var thumbnailUrl: String = ""
    var duration: Int = 0
    var timing: Int = 0
    var playbackState: String = PlaybackState.IDLE.name
    var repeatMode: String = RepeatMode.NONE.name

    var playbackStateValue: PlaybackState
        get() = PlaybackState.valueOf(playbackState)
        set(value) {
            playbackState = value.name
        }

    var repeatModeValue: RepeatMode
        get() = RepeatMode.valueOf(repeatMode)
        set(value) {
            repeatMode = value.name
        }

    val isPlaying: Boolean
        get() = playbackStateValue == PlaybackState.PLAYING

    /**
     * Transient fields stay out of the Realm schema and live only in this Java object, so another
     * object for the same row keeps its own callbacks.
     */
    @Transient
    private val callbacks = mutableListOf<Observable.OnPropertyChangedCallback>()

    @Transient
    private var commitListener: RealmObjectChangeListener<RealmPlaybackState>? = null

    /**
     * The block runs with this object as receiver, so the object must be managed for the writes to
     * persist; inside an open transaction it joins that one.
     */
    fun update(block: RealmPlaybackState.() -> Unit) = inTransaction { block() }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
        // An unmanaged object can't take a Realm listener and never becomes managed, so callbacks
        // added to one are stored but never called.
        if (commitListener == null && isManaged) {
            commitListener = object : RealmObjectChangeListener<RealmPlaybackState> {
                override fun onChange(t: RealmPlaybackState, changeSet: ObjectChangeSet?) {
                    // Iterates a copy so a callback may remove itself during dispatch; property id
                    // 0 tells bindings that every property may have changed.
                    callbacks.toList().forEach { it.onPropertyChanged(this@RealmPlaybackState, 0) }
                }
            }.also { addChangeListener(it) }
        }
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        // The Realm listener stays attached even after the last callback is removed.
        callbacks.remove(callback)
    }
}

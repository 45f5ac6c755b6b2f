/*
 * Player states, stored by name in RealmPlaybackState.playbackState.
 */
package com.android.apps.realm.model

enum class PlaybackState { IDLE, LOADING, PLAYING, PAUSED }

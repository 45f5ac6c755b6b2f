package com.android.apps.content.playlist

/**
 * [id] is a playlist or channel id (String), or a List<String> of song ids.
 */
data class Playlist(val id: Any, val title: String, val thumbnail: String)

/*
 * Song id, texts and thumbnail; Serializable so it can go in a Bundle.
 */
package com.android.apps.content.song

import java.io.Serializable

data class Song(
    val id: String,
    val title: String,
    val subtitle: String,
    val thumbnail: String,
    val channelId: String = ""
) : Serializable

/*
 * Display helpers for playlists. The download playlist gets a localized title and a download icon,
 * while others get their own title and a placeholder. The thumbnail is the first song's, or empty
 * for a playlist with no songs.
 */
package com.android.apps.extensions

import android.content.Context
import com.android.apps.R
import com.android.apps.realm.model.RealmPlaylist

fun RealmPlaylist.getTitleString(context: Context): String =
    if (playlistType == RealmPlaylist.PlaylistType.DOWNLOAD) context.getString(R.string.text_downloaded) else title

fun RealmPlaylist.getThumbnailUrl(): String = items.firstOrNull()?.thumbnailUrl ?: ""

fun RealmPlaylist.getImageResByType(): Int =
    if (playlistType == RealmPlaylist.PlaylistType.DOWNLOAD) R.drawable.ic_download_svg else R.drawable.drawable_music_placeholder

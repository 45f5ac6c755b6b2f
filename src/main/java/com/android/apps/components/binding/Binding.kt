/*
 * Small view helpers that turn a value into a visibility, a text or a drawable, used by the
 * bindings and adapters; the drawable helpers treat null like any unmatched value.
 */
package com.android.apps.components.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.apps.R
import com.android.apps.realm.model.PlaybackState
import com.android.apps.realm.model.RepeatMode
import com.android.apps.services.music.floating.view.ViewVideoStreaming.SizeState
import com.bumptech.glide.Glide
import java.util.Locale

fun View.visibleUnless(gone: Boolean) {
    // GONE frees the view's space; invisibleUntil uses INVISIBLE, which keeps it.
    visibility = if (gone) View.GONE else View.VISIBLE
}

fun View.invisibleUntil(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun TextView.durationBinding(seconds: Int) {
    // Whole minutes then zero-padded seconds, with no hour field: 125 gives 2:05 and 3725 gives
    // 62:05; Locale.US keeps the digits ASCII.
    text = "%d:%02d".format(Locale.US, seconds / 60, seconds % 60)
}

fun glideBindImage(imageView: ImageView, url: String?, placeholder: Int = R.drawable.drawable_music_placeholder) {
    // The same drawable shows while loading and when the load fails.
    Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
}

fun ImageView.fullscreenBinding(sizeState: SizeState?) = setImageResource(
    if (sizeState == SizeState.FULLSCREEN) R.drawable.ic_fullscreen_exit_svg else R.drawable.ic_fullscreen_svg
)

fun ImageView.hdBinding(isHD: Boolean) = setImageResource(if (isHD) R.drawable.ic_hd_on_svg else R.drawable.ic_hd_off_svg)

fun ImageView.srcWithState(state: PlaybackState?) = setImageResource(
    if (state == PlaybackState.PLAYING) R.drawable.ic_pause_svg else R.drawable.ic_play_svg
)

fun ImageView.repeatStateBinding(mode: RepeatMode?) = setImageResource(
    when (mode) {
        RepeatMode.ALL -> R.drawable.ic_repeat_all_svg
        RepeatMode.ONE -> R.drawable.ic_repeat_one_svg
        else -> R.drawable.ic_repeat_none_svg
    }
)
